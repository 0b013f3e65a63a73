package com.fenvolin.lib.im.wire.user;

import com.fenvolin.lib.im.wire.WireAdapter;
import com.squareup.wire.Message;
import com.squareup.wire.WireField;

import okio.ByteString;

/**
 * 登录的回包：聊天 uid、昵称、聊天 token、主店 uid 与客服状态
 */
public final class CUserLoginResp extends Message<CUserLoginResp, CUserLoginResp.Builder> {

    public static final WireAdapter<CUserLoginResp, Builder> ADAPTER = new WireAdapter<CUserLoginResp, Builder>(CUserLoginResp.class);

    @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#UINT64")
    public final Long uid;

    @WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String username;

    @WireField(tag = 3, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String im_token;

    @WireField(tag = 4, adapter = "com.squareup.wire.ProtoAdapter#UINT64")
    public final Long suid;

    @WireField(tag = 5, adapter = "com.squareup.wire.ProtoAdapter#INT32")
    public final Integer cc_status;

    @WireField(tag = 6, adapter = "com.squareup.wire.ProtoAdapter#INT32")
    public final Integer cc_service_status;

    @WireField(tag = 7, adapter = "com.squareup.wire.ProtoAdapter#INT32")
    public final Integer chain_shop_flag;

    public CUserLoginResp(Long uid, String username, String im_token, Long suid, Integer cc_status,
                          Integer cc_service_status, Integer chain_shop_flag, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.uid = uid;
        this.username = username;
        this.im_token = im_token;
        this.suid = suid;
        this.cc_status = cc_status;
        this.cc_service_status = cc_service_status;
        this.chain_shop_flag = chain_shop_flag;
    }

    @Override
    public Builder newBuilder() {
        Builder b = new Builder();
        b.uid = uid;
        b.username = username;
        b.im_token = im_token;
        b.suid = suid;
        b.cc_status = cc_status;
        b.cc_service_status = cc_service_status;
        b.chain_shop_flag = chain_shop_flag;
        b.addUnknownFields(unknownFields());
        return b;
    }

    public static final class Builder extends Message.Builder<CUserLoginResp, Builder> {
        public Long uid;
        public String username;
        public String im_token;
        public Long suid;
        public Integer cc_status;
        public Integer cc_service_status;
        public Integer chain_shop_flag;

        public Builder uid(Long uid) {
            this.uid = uid;
            return this;
        }

        public Builder username(String username) {
            this.username = username;
            return this;
        }

        public Builder im_token(String im_token) {
            this.im_token = im_token;
            return this;
        }

        public Builder suid(Long suid) {
            this.suid = suid;
            return this;
        }

        public Builder cc_status(Integer cc_status) {
            this.cc_status = cc_status;
            return this;
        }

        public Builder cc_service_status(Integer cc_service_status) {
            this.cc_service_status = cc_service_status;
            return this;
        }

        public Builder chain_shop_flag(Integer chain_shop_flag) {
            this.chain_shop_flag = chain_shop_flag;
            return this;
        }

        @Override
        public CUserLoginResp build() {
            return new CUserLoginResp(uid, username, im_token, suid, cc_status, cc_service_status,
                    chain_shop_flag, buildUnknownFields());
        }
    }
}
