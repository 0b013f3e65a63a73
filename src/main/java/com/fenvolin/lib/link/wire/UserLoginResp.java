package com.fenvolin.lib.link.wire;

import com.fenvolin.lib.im.wire.WireAdapter;
import com.squareup.wire.Message;
import com.squareup.wire.WireField;

import okio.ByteString;

/**
 * Bind answer: the bound user, the link token and the status (0 is success).
 */
public final class UserLoginResp extends Message<UserLoginResp, UserLoginResp.Builder> {

    public static final WireAdapter<UserLoginResp, Builder> ADAPTER = new WireAdapter<UserLoginResp, Builder>(UserLoginResp.class);

    private static final long serialVersionUID = 0L;

    @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String userId;

    @WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String token;

    @WireField(tag = 3, adapter = "com.squareup.wire.ProtoAdapter#INT32")
    public final Integer status;

    public UserLoginResp(String userId, String token, Integer status, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.userId = userId;
        this.token = token;
        this.status = status;
    }

    @Override
    public Builder newBuilder() {
        Builder b = new Builder();
        b.userId = userId;
        b.token = token;
        b.status = status;
        b.addUnknownFields(unknownFields());
        return b;
    }

    public static final class Builder extends Message.Builder<UserLoginResp, Builder> {
        public String userId;
        public String token;
        public Integer status;

        public Builder userId(String userId) {
            this.userId = userId;
            return this;
        }

        public Builder token(String token) {
            this.token = token;
            return this;
        }

        public Builder status(Integer status) {
            this.status = status;
            return this;
        }

        @Override
        public UserLoginResp build() {
            return new UserLoginResp(userId, token, status, buildUnknownFields());
        }
    }
}
