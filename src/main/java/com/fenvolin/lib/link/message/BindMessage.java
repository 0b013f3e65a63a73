package com.fenvolin.lib.link.message;

import melrelor.linkutil.LinkUtils;

/**
 * Binds a user to the link. The server's answer is a bind message too, marked as ack, carrying
 * the token and status.
 */
public class BindMessage extends LinkMessage {
    private static final long serialVersionUID = -2751226385912703314L;

    private String userId;
    private String token;
    private int status;
    private boolean isAck;

    public BindMessage() {
        super(LinkUtils.nextPacketId());
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isAck() {
        return isAck;
    }

    public void setAck(boolean ack) {
        isAck = ack;
    }

    @Override
    public MessageType getMessageType() {
        return MessageType.TYPE_BIND;
    }

    @Override
    public String toString() {
        return super.toString() + ", userId: " + userId + ", status: " + status + ", ack: " + isAck;
    }
}
