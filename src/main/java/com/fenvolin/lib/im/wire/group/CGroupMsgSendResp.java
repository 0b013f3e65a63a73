package com.fenvolin.lib.im.wire.group;

import com.fenvolin.lib.im.wire.WireAdapter;
import com.squareup.wire.Message;
import com.squareup.wire.WireField;

import okio.ByteString;

/**
 * 群消息发出后的回包：服务端序号、服务端消息 id、时间与撤回标记
 */
public final class CGroupMsgSendResp extends Message<CGroupMsgSendResp, CGroupMsgSendResp.Builder> {

    public static final WireAdapter<CGroupMsgSendResp, Builder> ADAPTER = new WireAdapter<CGroupMsgSendResp, Builder>(CGroupMsgSendResp.class);

    @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#UINT64")
    public final Long serv_msgid;

    @WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#UINT64")
    public final Long msgid;

    @WireField(tag = 3, adapter = "com.squareup.wire.ProtoAdapter#UINT64")
    public final Long msg_time;

    @WireField(tag = 4, adapter = "com.squareup.wire.ProtoAdapter#INT32")
    public final Integer withdraw_flag;

    public CGroupMsgSendResp(Long serv_msgid, Long msgid, Long msg_time, Integer withdraw_flag, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.serv_msgid = serv_msgid;
        this.msgid = msgid;
        this.msg_time = msg_time;
        this.withdraw_flag = withdraw_flag;
    }

    @Override
    public Builder newBuilder() {
        Builder b = new Builder();
        b.serv_msgid = serv_msgid;
        b.msgid = msgid;
        b.msg_time = msg_time;
        b.withdraw_flag = withdraw_flag;
        b.addUnknownFields(unknownFields());
        return b;
    }

    public static final class Builder extends Message.Builder<CGroupMsgSendResp, Builder> {
        public Long serv_msgid;
        public Long msgid;
        public Long msg_time;
        public Integer withdraw_flag;

        public Builder serv_msgid(Long serv_msgid) {
            this.serv_msgid = serv_msgid;
            return this;
        }

        public Builder msgid(Long msgid) {
            this.msgid = msgid;
            return this;
        }

        public Builder msg_time(Long msg_time) {
            this.msg_time = msg_time;
            return this;
        }

        public Builder withdraw_flag(Integer withdraw_flag) {
            this.withdraw_flag = withdraw_flag;
            return this;
        }

        @Override
        public CGroupMsgSendResp build() {
            return new CGroupMsgSendResp(serv_msgid, msgid, msg_time, withdraw_flag, buildUnknownFields());
        }
    }
}
