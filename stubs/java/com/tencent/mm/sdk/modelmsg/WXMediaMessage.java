// Stand-in for the WeChat SDK (the WeChat app cannot be had): the content of a shared message.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

    /**
     * What a message carries: a picture, a web page, ...
     */
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
    public String title;
    public String description;
    public byte[] thumbData;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject object) {
        mediaObject = object;
    }
}
