package com.fenvolin.lib.im.wire.group;

import com.fenvolin.lib.im.wire.WireAdapter;
import com.squareup.wire.Message;
import com.squareup.wire.WireField;

import okio.ByteString;

/**
 * 群消息的报文体：发送人、群、时间、本地 id、正文、业务属性、类型、用户数据
 */
public final class CGroupMsgContent extends Message<CGroupMsgContent, CGroupMsgContent.Builder> {

    public static final WireAdapter<CGroupMsgContent, Builder> ADAPTER = new WireAdapter<CGroupMsgContent, Builder>(CGroupMsgContent.class);

    @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#UINT64")
    public final Long from_uid;

    @WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#UINT64")
    public final Long gid;

    @WireField(tag = 3, adapter = "com.squareup.wire.ProtoAdapter#UINT64")
    public final Long time;

    @WireField(tag = 4, adapter = "com.squareup.wire.ProtoAdapter#UINT64")
    public final Long msgid;

    @WireField(tag = 5, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String msg_data;

    @WireField(tag = 6, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String detail;

    @WireField(tag = 7, adapter = "com.squareup.wire.ProtoAdapter#INT32")
    public final Integer msg_media_type;

    @WireField(tag = 8, adapter = "com.squareup.wire.ProtoAdapter#INT32")
    public final Integer msg_type;

    @WireField(tag = 9, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String user_data;

    public CGroupMsgContent(Long from_uid, Long gid, Long time, Long msgid, String msg_data, String detail, Integer msg_media_type, Integer msg_type, String user_data, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.from_uid = from_uid;
        this.gid = gid;
        this.time = time;
        this.msgid = msgid;
        this.msg_data = msg_data;
        this.detail = detail;
        this.msg_media_type = msg_media_type;
        this.msg_type = msg_type;
        this.user_data = user_data;
    }

    @Override
    public Builder newBuilder() {
        Builder b = new Builder();
        b.from_uid = from_uid;
        b.gid = gid;
        b.time = time;
        b.msgid = msgid;
        b.msg_data = msg_data;
        b.detail = detail;
        b.msg_media_type = msg_media_type;
        b.msg_type = msg_type;
        b.user_data = user_data;
        b.addUnknownFields(unknownFields());
        return b;
    }

    public static final class Builder extends Message.Builder<CGroupMsgContent, Builder> {
        public Long from_uid;
        public Long gid;
        public Long time;
        public Long msgid;
        public String msg_data;
        public String detail;
        public Integer msg_media_type;
        public Integer msg_type;
        public String user_data;

        public Builder from_uid(Long from_uid) {
            this.from_uid = from_uid;
            return this;
        }

        public Builder gid(Long gid) {
            this.gid = gid;
            return this;
        }

        public Builder time(Long time) {
            this.time = time;
            return this;
        }

        public Builder msgid(Long msgid) {
            this.msgid = msgid;
            return this;
        }

        public Builder msg_data(String msg_data) {
            this.msg_data = msg_data;
            return this;
        }

        public Builder detail(String detail) {
            this.detail = detail;
            return this;
        }

        public Builder msg_media_type(Integer msg_media_type) {
            this.msg_media_type = msg_media_type;
            return this;
        }

        public Builder msg_type(Integer msg_type) {
            this.msg_type = msg_type;
            return this;
        }

        public Builder user_data(String user_data) {
            this.user_data = user_data;
            return this;
        }

        @Override
        public CGroupMsgContent build() {
            return new CGroupMsgContent(from_uid, gid, time, msgid, msg_data, detail, msg_media_type, msg_type, user_data, buildUnknownFields());
        }
    }
}
