// Stand-in for the WeChat SDK (the WeChat app cannot be had): an answer from the WeChat app,
// its error code and its type (1 sign-in, 2 message sent).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;

    public abstract int getType();
}
