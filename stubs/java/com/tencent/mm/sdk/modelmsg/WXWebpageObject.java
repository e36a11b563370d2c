// Stand-in for the WeChat SDK (the WeChat app cannot be had): a web page to share.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

    public String webpageUrl;
}
