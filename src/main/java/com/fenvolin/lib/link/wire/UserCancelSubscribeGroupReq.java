package com.fenvolin.lib.link.wire;

import com.fenvolin.lib.im.wire.WireAdapter;
import com.squareup.wire.Message;
import com.squareup.wire.WireField;

import okio.ByteString;

/**
 * Unsubscribe request: the link token, the group and the business that handled it.
 */
public final class UserCancelSubscribeGroupReq extends Message<UserCancelSubscribeGroupReq, UserCancelSubscribeGroupReq.Builder> {

    public static final WireAdapter<UserCancelSubscribeGroupReq, Builder> ADAPTER = new WireAdapter<UserCancelSubscribeGroupReq, Builder>(UserCancelSubscribeGroupReq.class);

    private static final long serialVersionUID = 0L;

    @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String token;

    @WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String groupId;

    @WireField(tag = 3, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String businessId;

    public UserCancelSubscribeGroupReq(String token, String groupId, String businessId, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.token = token;
        this.groupId = groupId;
        this.businessId = businessId;
    }

    @Override
    public Builder newBuilder() {
        Builder b = new Builder();
        b.token = token;
        b.groupId = groupId;
        b.businessId = businessId;
        b.addUnknownFields(unknownFields());
        return b;
    }

    public static final class Builder extends Message.Builder<UserCancelSubscribeGroupReq, Builder> {
        public String token;
        public String groupId;
        public String businessId;

        public Builder token(String token) {
            this.token = token;
            return this;
        }

        public Builder groupId(String groupId) {
            this.groupId = groupId;
            return this;
        }

        public Builder businessId(String businessId) {
            this.businessId = businessId;
            return this;
        }

        @Override
        public UserCancelSubscribeGroupReq build() {
            return new UserCancelSubscribeGroupReq(token, groupId, businessId, buildUnknownFields());
        }
    }
}
