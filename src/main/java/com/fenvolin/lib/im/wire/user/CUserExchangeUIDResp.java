package com.fenvolin.lib.im.wire.user;

import com.fenvolin.lib.im.wire.WireAdapter;
import com.squareup.wire.Message;
import com.squareup.wire.WireField;

import okio.ByteString;

/**
 * 换取 uid 的回包：对方在聊天里的 uid
 */
public final class CUserExchangeUIDResp extends Message<CUserExchangeUIDResp, CUserExchangeUIDResp.Builder> {

    public static final WireAdapter<CUserExchangeUIDResp, Builder> ADAPTER = new WireAdapter<CUserExchangeUIDResp, Builder>(CUserExchangeUIDResp.class);

    @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#UINT64")
    public final Long uid;

    public CUserExchangeUIDResp(Long uid, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.uid = uid;
    }

    @Override
    public Builder newBuilder() {
        Builder b = new Builder();
        b.uid = uid;
        b.addUnknownFields(unknownFields());
        return b;
    }

    public static final class Builder extends Message.Builder<CUserExchangeUIDResp, Builder> {
        public Long uid;

        public Builder uid(Long uid) {
            this.uid = uid;
            return this;
        }

        @Override
        public CUserExchangeUIDResp build() {
            return new CUserExchangeUIDResp(uid, buildUnknownFields());
        }
    }
}
