package com.fenvolin.lib.im.wire.msg;

import com.fenvolin.lib.im.wire.WireAdapter;
import com.squareup.wire.Message;
import com.squareup.wire.WireField;

import okio.ByteString;

/**
 * 单聊消息发出后的回包：服务端序号、时间与撤回、拒收、反垃圾、容错标记
 */
public final class CMsgSendResp extends Message<CMsgSendResp, CMsgSendResp.Builder> {

    public static final WireAdapter<CMsgSendResp, Builder> ADAPTER = new WireAdapter<CMsgSendResp, Builder>(CMsgSendResp.class);

    @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#UINT64")
    public final Long serv_msgid;

    @WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#UINT64")
    public final Long time;

    @WireField(tag = 3, adapter = "com.squareup.wire.ProtoAdapter#INT32")
    public final Integer withdraw_flag;

    @WireField(tag = 4, adapter = "com.squareup.wire.ProtoAdapter#INT32")
    public final Integer block_flag;

    @WireField(tag = 5, adapter = "com.squareup.wire.ProtoAdapter#INT32")
    public final Integer antispam_flag;

    @WireField(tag = 6, adapter = "com.squareup.wire.ProtoAdapter#INT32")
    public final Integer fault_tolerant_flag;

    public CMsgSendResp(Long serv_msgid, Long time, Integer withdraw_flag, Integer block_flag, Integer antispam_flag, Integer fault_tolerant_flag, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.serv_msgid = serv_msgid;
        this.time = time;
        this.withdraw_flag = withdraw_flag;
        this.block_flag = block_flag;
        this.antispam_flag = antispam_flag;
        this.fault_tolerant_flag = fault_tolerant_flag;
    }

    @Override
    public Builder newBuilder() {
        Builder b = new Builder();
        b.serv_msgid = serv_msgid;
        b.time = time;
        b.withdraw_flag = withdraw_flag;
        b.block_flag = block_flag;
        b.antispam_flag = antispam_flag;
        b.fault_tolerant_flag = fault_tolerant_flag;
        b.addUnknownFields(unknownFields());
        return b;
    }

    public static final class Builder extends Message.Builder<CMsgSendResp, Builder> {
        public Long serv_msgid;
        public Long time;
        public Integer withdraw_flag;
        public Integer block_flag;
        public Integer antispam_flag;
        public Integer fault_tolerant_flag;

        public Builder serv_msgid(Long serv_msgid) {
            this.serv_msgid = serv_msgid;
            return this;
        }

        public Builder time(Long time) {
            this.time = time;
            return this;
        }

        public Builder withdraw_flag(Integer withdraw_flag) {
            this.withdraw_flag = withdraw_flag;
            return this;
        }

        public Builder block_flag(Integer block_flag) {
            this.block_flag = block_flag;
            return this;
        }

        public Builder antispam_flag(Integer antispam_flag) {
            this.antispam_flag = antispam_flag;
            return this;
        }

        public Builder fault_tolerant_flag(Integer fault_tolerant_flag) {
            this.fault_tolerant_flag = fault_tolerant_flag;
            return this;
        }

        @Override
        public CMsgSendResp build() {
            return new CMsgSendResp(serv_msgid, time, withdraw_flag, block_flag, antispam_flag, fault_tolerant_flag, buildUnknownFields());
        }
    }
}
