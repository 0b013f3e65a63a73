package com.fenvolin.lib.link.message;

import java.io.Serializable;

/**
 * A message over the long link, numbered by its packet; it travels between the app and the link
 * process as a Serializable, together with the callback that hears its result.
 */
public abstract class LinkMessage implements Serializable {
    private static final long serialVersionUID = 3106419402577436701L;

    public enum MessageType {
        TYPE_COMMON,
        TYPE_COMMAND,
        TYPE_BIND,
        TYPE_SUBSCRIBE,
        TYPE_SUBSCRIBE_ACK,
        TYPE_ACK
    }

    private final int mPacketNum;

    private ISendCallback mSendCallback;

    protected LinkMessage(int packetNum) {
        mPacketNum = packetNum;
    }

    public int getPacketNum() {
        return mPacketNum;
    }

    public abstract MessageType getMessageType();

    public void setSendCallback(ISendCallback sendCallback) {
        mSendCallback = sendCallback;
    }

    public ISendCallback getSendCallback() {
        return mSendCallback;
    }

    @Override
    public String toString() {
        return "type: " + getMessageType() + ", packetNum: " + mPacketNum;
    }
}
