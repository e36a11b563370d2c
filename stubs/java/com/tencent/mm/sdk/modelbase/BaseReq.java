// Stand-in for the WeChat SDK (the WeChat app cannot be had): a request to the WeChat app.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    public String transaction;
}
