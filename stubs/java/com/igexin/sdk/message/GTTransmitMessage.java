// Stand-in for the Getui push SDK (the push service cannot be had): a pass-through message and
// its payload bytes.
package com.igexin.sdk.message;

public class GTTransmitMessage {

    private byte[] mPayload;

    public byte[] getPayload() {
        return mPayload;
    }

    public void setPayload(byte[] payload) {
        mPayload = payload;
    }
}
