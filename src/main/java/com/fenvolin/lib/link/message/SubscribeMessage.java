/*
 * A subscribe or unsubscribe request, or its acknowledgement, for a group id and a business id,
 * with an optional token and status. The isAck flag alone decides which message type it reports.
 */
package com.fenvolin.lib.link.message;

import melrelor.linkutil.LinkUtils;

/**
 * Subscribe Message
 *
 */
public class SubscribeMessage extends LinkMessage {
    private static final long serialVersionUID = 8499358282037198674L;

    private boolean isSubscribe;
    private boolean isAck;
    private String token;
    private String groupId;
    private String businessId;
    private int status;

    /**
     * Takes a fresh packet id. The token stays null, status stays 0 and both flags stay false, so
     * it reports TYPE_SUBSCRIBE until setAck(true) is called.
     */
    public SubscribeMessage(String groupId, String businessId) {
        super(LinkUtils.nextPacketId());
        this.groupId = groupId;
        this.businessId = businessId;
    }

    /**
     * Keeps the given packet id with every field at its default, so the ids and the token are null
     * until they are set.
     */
    public SubscribeMessage(int packetId) {
        super(packetId);
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return this.token;
    }

    public String getGroupId() {
        return this.groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public boolean isAck() {
        return isAck;
    }

    public void setAck(boolean ack) {
        isAck = ack;
    }

    public boolean isSubscribe() {
        return isSubscribe;
    }

    /**
     * true means subscribe and false means unsubscribe; this flag does not change the message
     * type.
     */
    public void setSubscribe(boolean isSubscribeOrUnsunscribe) {
        isSubscribe = isSubscribeOrUnsunscribe;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public MessageType getMessageType() {
        // An ack reports TYPE_SUBSCRIBE_ACK whatever isSubscribe holds; otherwise the type is
        // TYPE_SUBSCRIBE.
        if (isAck) {
            return MessageType.TYPE_SUBSCRIBE_ACK;
        }
        return MessageType.TYPE_SUBSCRIBE;
    }

    @Override
    public String toString() {
        // The isSubscribe and isAck flags are not printed.
        return super.toString() + ", token: " + token + ", groupId: " + groupId + ", businessId: " + businessId + ", status: " + status;
    }
}
