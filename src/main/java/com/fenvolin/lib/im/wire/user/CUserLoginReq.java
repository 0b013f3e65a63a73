package com.fenvolin.lib.im.wire.user;

import com.fenvolin.lib.im.wire.WireAdapter;
import com.squareup.wire.Message;
import com.squareup.wire.WireField;

import okio.ByteString;

/**
 * 登录请求：用户身份，再是账号凭据（user_id、duid、kduss、token）或上次登录拿到的 im_token
 */
public final class CUserLoginReq extends Message<CUserLoginReq, CUserLoginReq.Builder> {

    public static final WireAdapter<CUserLoginReq, Builder> ADAPTER = new WireAdapter<CUserLoginReq, Builder>(CUserLoginReq.class);

    @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#INT32")
    public final Integer user_type;

    @WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String user_id;

    @WireField(tag = 3, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String duid;

    @WireField(tag = 4, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String kduss;

    @WireField(tag = 5, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String token;

    @WireField(tag = 6, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String im_token;

    @WireField(tag = 7, adapter = "com.squareup.wire.ProtoAdapter#INT32")
    public final Integer source_type;

    public CUserLoginReq(Integer user_type, String user_id, String duid, String kduss, String token,
                         String im_token, Integer source_type, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.user_type = user_type;
        this.user_id = user_id;
        this.duid = duid;
        this.kduss = kduss;
        this.token = token;
        this.im_token = im_token;
        this.source_type = source_type;
    }

    @Override
    public Builder newBuilder() {
        Builder b = new Builder();
        b.user_type = user_type;
        b.user_id = user_id;
        b.duid = duid;
        b.kduss = kduss;
        b.token = token;
        b.im_token = im_token;
        b.source_type = source_type;
        b.addUnknownFields(unknownFields());
        return b;
    }

    public static final class Builder extends Message.Builder<CUserLoginReq, Builder> {
        public Integer user_type;
        public String user_id;
        public String duid;
        public String kduss;
        public String token;
        public String im_token;
        public Integer source_type;

        public Builder user_type(Integer user_type) {
            this.user_type = user_type;
            return this;
        }

        public Builder user_id(String user_id) {
            this.user_id = user_id;
            return this;
        }

        public Builder duid(String duid) {
            this.duid = duid;
            return this;
        }

        public Builder kduss(String kduss) {
            this.kduss = kduss;
            return this;
        }

        public Builder token(String token) {
            this.token = token;
            return this;
        }

        public Builder im_token(String im_token) {
            this.im_token = im_token;
            return this;
        }

        public Builder source_type(Integer source_type) {
            this.source_type = source_type;
            return this;
        }

        @Override
        public CUserLoginReq build() {
            return new CUserLoginReq(user_type, user_id, duid, kduss, token, im_token, source_type,
                    buildUnknownFields());
        }
    }
}
