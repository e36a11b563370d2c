// Stand-in for the WeChat SDK (the WeChat app cannot be had): the answer to a sign-in request.
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseResp;

public final class SendAuth {

    private SendAuth() {
    }

    public static class Resp extends BaseResp {

        public String code;

        @Override
        public int getType() {
            return 1;
        }
    }
}
