/* Stand-in for GeTui's com.igexin.sdk.message.GTTransmitMessage, written from this app's calls. */
package com.igexin.sdk.message;

/** A pass-through message: the payload bytes the sender pushed. */
public class GTTransmitMessage {

    private final byte[] payload;

    public GTTransmitMessage(byte[] payload) {
        this.payload = payload;
    }

    public byte[] getPayload() {
        return payload;
    }
}
