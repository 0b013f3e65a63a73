package com.fenvolin.lib.im.wire.msg;

import com.fenvolin.lib.im.wire.WireAdapter;
import com.squareup.wire.Message;
import com.squareup.wire.WireField;

import okio.ByteString;

/**
 * 单聊消息的报文体：收发人、时间、本地 id、正文、业务属性、用户数据、类型与来源
 */
public final class CMsgPBContent extends Message<CMsgPBContent, CMsgPBContent.Builder> {

    public static final WireAdapter<CMsgPBContent, Builder> ADAPTER = new WireAdapter<CMsgPBContent, Builder>(CMsgPBContent.class);

    @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#UINT64")
    public final Long from_uid;

    @WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#UINT64")
    public final Long to_uid;

    @WireField(tag = 3, adapter = "com.squareup.wire.ProtoAdapter#UINT64")
    public final Long time;

    @WireField(tag = 4, adapter = "com.squareup.wire.ProtoAdapter#UINT64")
    public final Long msgid;

    @WireField(tag = 5, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String msg_data;

    @WireField(tag = 6, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String detail;

    @WireField(tag = 7, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String user_data;

    @WireField(tag = 8, adapter = "com.squareup.wire.ProtoAdapter#INT32")
    public final Integer msg_type;

    @WireField(tag = 9, adapter = "com.squareup.wire.ProtoAdapter#INT32")
    public final Integer msg_media_type;

    @WireField(tag = 10, adapter = "com.squareup.wire.ProtoAdapter#INT32")
    public final Integer from_source_type;

    @WireField(tag = 11, adapter = "com.squareup.wire.ProtoAdapter#INT32")
    public final Integer msg_source;

    @WireField(tag = 12, adapter = "com.squareup.wire.ProtoAdapter#INT32")
    public final Integer to_source_type;

    @WireField(tag = 13, adapter = "com.squareup.wire.ProtoAdapter#UINT64")
    public final Long inner_uid;

    public CMsgPBContent(Long from_uid, Long to_uid, Long time, Long msgid, String msg_data, String detail, String user_data, Integer msg_type, Integer msg_media_type, Integer from_source_type, Integer msg_source, Integer to_source_type, Long inner_uid, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.from_uid = from_uid;
        this.to_uid = to_uid;
        this.time = time;
        this.msgid = msgid;
        this.msg_data = msg_data;
        this.detail = detail;
        this.user_data = user_data;
        this.msg_type = msg_type;
        this.msg_media_type = msg_media_type;
        this.from_source_type = from_source_type;
        this.msg_source = msg_source;
        this.to_source_type = to_source_type;
        this.inner_uid = inner_uid;
    }

    @Override
    public Builder newBuilder() {
        Builder b = new Builder();
        b.from_uid = from_uid;
        b.to_uid = to_uid;
        b.time = time;
        b.msgid = msgid;
        b.msg_data = msg_data;
        b.detail = detail;
        b.user_data = user_data;
        b.msg_type = msg_type;
        b.msg_media_type = msg_media_type;
        b.from_source_type = from_source_type;
        b.msg_source = msg_source;
        b.to_source_type = to_source_type;
        b.inner_uid = inner_uid;
        b.addUnknownFields(unknownFields());
        return b;
    }

    public static final class Builder extends Message.Builder<CMsgPBContent, Builder> {
        public Long from_uid;
        public Long to_uid;
        public Long time;
        public Long msgid;
        public String msg_data;
        public String detail;
        public String user_data;
        public Integer msg_type;
        public Integer msg_media_type;
        public Integer from_source_type;
        public Integer msg_source;
        public Integer to_source_type;
        public Long inner_uid;

        public Builder from_uid(Long from_uid) {
            this.from_uid = from_uid;
            return this;
        }

        public Builder to_uid(Long to_uid) {
            this.to_uid = to_uid;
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

        public Builder user_data(String user_data) {
            this.user_data = user_data;
            return this;
        }

        public Builder msg_type(Integer msg_type) {
            this.msg_type = msg_type;
            return this;
        }

        public Builder msg_media_type(Integer msg_media_type) {
            this.msg_media_type = msg_media_type;
            return this;
        }

        public Builder from_source_type(Integer from_source_type) {
            this.from_source_type = from_source_type;
            return this;
        }

        public Builder msg_source(Integer msg_source) {
            this.msg_source = msg_source;
            return this;
        }

        public Builder to_source_type(Integer to_source_type) {
            this.to_source_type = to_source_type;
            return this;
        }

        public Builder inner_uid(Long inner_uid) {
            this.inner_uid = inner_uid;
            return this;
        }

        @Override
        public CMsgPBContent build() {
            return new CMsgPBContent(from_uid, to_uid, time, msgid, msg_data, detail, user_data, msg_type, msg_media_type, from_source_type, msg_source, to_source_type, inner_uid, buildUnknownFields());
        }
    }
}
