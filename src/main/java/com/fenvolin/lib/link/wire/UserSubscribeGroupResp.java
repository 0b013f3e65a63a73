package com.fenvolin.lib.link.wire;

import com.fenvolin.lib.im.wire.WireAdapter;
import com.squareup.wire.Message;
import com.squareup.wire.WireField;

import okio.ByteString;

/**
 * Answer to a subscribe or unsubscribe request: its status (0 is success).
 */
public final class UserSubscribeGroupResp extends Message<UserSubscribeGroupResp, UserSubscribeGroupResp.Builder> {

    public static final WireAdapter<UserSubscribeGroupResp, Builder> ADAPTER = new WireAdapter<UserSubscribeGroupResp, Builder>(UserSubscribeGroupResp.class);

    private static final long serialVersionUID = 0L;

    @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#INT32")
    public final Integer status;

    public UserSubscribeGroupResp(Integer status, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.status = status;
    }

    @Override
    public Builder newBuilder() {
        Builder b = new Builder();
        b.status = status;
        b.addUnknownFields(unknownFields());
        return b;
    }

    public static final class Builder extends Message.Builder<UserSubscribeGroupResp, Builder> {
        public Integer status;

        public Builder status(Integer status) {
            this.status = status;
            return this;
        }

        @Override
        public UserSubscribeGroupResp build() {
            return new UserSubscribeGroupResp(status, buildUnknownFields());
        }
    }
}
