/*
 * Carries a request with two optional uint64 values, uid under tag 1 and msgId under tag 2, plus
 * any unrecognized fields. ADAPTER decodes by routing each tag into the nested builder and encodes
 * by writing the fields that are set in tag order, followed by the preserved unknown bytes;
 * encodedSize mirrors encode field by field. newBuilder copies the current values into a builder
 * so a modified copy can be built, and equals, hashCode and toString cover the same three parts.
 */
package com.fenvolin.lib.im.wire.offcial;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;

import okio.ByteString;

public final class COfficialSendMsgAckReq extends Message<COfficialSendMsgAckReq, COfficialSendMsgAckReq.SendMsgAckReqBuilder> {
    public static final ProtoAdapter<COfficialSendMsgAckReq> ADAPTER = new SendMsgAckReqAdapter();
    /**
     * build never substitutes these defaults: a field left unset stays null and is omitted from
     * the encoded bytes.
     */
    public static final Long DEFAULT_UID = 0L;
    public static final Long DEFAULT_MSGID = 0L;
    private static final long serialVersionUID = 0L;
    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#UINT64",
            tag = 1
    )
    public final Long uid;
    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#UINT64",
            tag = 2
    )
    public final Long msgId;

    public COfficialSendMsgAckReq(Long uid, Long msgId) {
        this(uid, msgId, ByteString.EMPTY);
    }

    public COfficialSendMsgAckReq(Long uid, Long msgId, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.uid = uid;
        this.msgId = msgId;
    }

    @Override
    public COfficialSendMsgAckReq.SendMsgAckReqBuilder newBuilder() {
        COfficialSendMsgAckReq.SendMsgAckReqBuilder builder = new COfficialSendMsgAckReq.SendMsgAckReqBuilder();
        builder.uid = this.uid;
        builder.msgId = this.msgId;
        builder.addUnknownFields(this.unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if(other == this) {
            return true;
        } else if(!(other instanceof COfficialSendMsgAckReq)) {
            return false;
        } else {
            COfficialSendMsgAckReq o = (COfficialSendMsgAckReq)other;
            // Internal.equals treats two nulls as equal, so two requests that both lack uid still
            // match on that field.
            return Internal.equals(this.unknownFields(), o.unknownFields()) && Internal.equals(this.uid, o.uid) && Internal.equals(this.msgId, o.msgId);
        }
    }

    @Override
    public int hashCode() {
        // The hash is cached in the hashCode field inherited from Message, where 0 means not yet
        // computed, so a result that happens to be 0 is recomputed on every call; each field is
        // folded in as result * 37 plus its hash, with null contributing 0.
        int result = this.hashCode;
        if(result == 0) {
            result = this.unknownFields().hashCode();
            result = result * 37 + (this.uid != null?this.uid.hashCode():0);
            result = result * 37 + (this.msgId != null?this.msgId.hashCode():0);
            this.hashCode = result;
        }

        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if(this.uid != null) {
            builder.append(", uid=").append(this.uid);
        }

        if(this.msgId != null) {
            builder.append(", msgId=").append(this.msgId);
        }

        // Each present field adds a ", name=value" piece, and replace(0, 2, ...) turns the first
        // leading ", " into the class prefix: uid=7 with msgId null gives ", uid=7", then
        // "COfficialSendMsgAckReq{uid=7}". With both fields null the buffer is empty and the
        // result is "COfficialSendMsgAckReq{}".
        return builder.replace(0, 2, "COfficialSendMsgAckReq{").append('}').toString();
    }

    private static final class SendMsgAckReqAdapter extends ProtoAdapter<COfficialSendMsgAckReq> {
        SendMsgAckReqAdapter() {
            super(FieldEncoding.LENGTH_DELIMITED, COfficialSendMsgAckReq.class);
        }

        @Override
        public int encodedSize(COfficialSendMsgAckReq value) {
            // This must equal what encode writes. For example, uid=5 takes one tag byte plus one
            // varint byte (2), and msgId=300 takes one tag byte plus two varint bytes (3), for 5
            // bytes plus any unknown bytes.
            return (value.uid != null?ProtoAdapter.UINT64.encodedSizeWithTag(1, value.uid):0) + (value.msgId != null?ProtoAdapter.UINT64.encodedSizeWithTag(2, value.msgId):0) + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, COfficialSendMsgAckReq value) throws IOException {
            if(value.uid != null) {
                ProtoAdapter.UINT64.encodeWithTag(writer, 1, value.uid);
            }

            if(value.msgId != null) {
                ProtoAdapter.UINT64.encodeWithTag(writer, 2, value.msgId);
            }

            // Unknown bytes go after the known fields, so unrecognized tags from a newer peer are
            // passed on intact.
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public COfficialSendMsgAckReq decode(ProtoReader reader) throws IOException {
            COfficialSendMsgAckReq.SendMsgAckReqBuilder builder = new COfficialSendMsgAckReq.SendMsgAckReqBuilder();
            long token = reader.beginMessage();

            while(true) {
                int tag = reader.nextTag();
                if(tag == -1) {
                    reader.endMessage(token);
                    return builder.build();
                }

                // A repeated tag 1 or 2 overwrites the earlier value, so the last occurrence wins;
                // any other tag is kept with its wire type as an unknown field.
                switch(tag) {
                    case 1:
                        builder.uid(ProtoAdapter.UINT64.decode(reader));
                        break;
                    case 2:
                        builder.msgId(ProtoAdapter.UINT64.decode(reader));
                        break;
                    default:
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                }
            }
        }
    }

    public static final class SendMsgAckReqBuilder extends Message.Builder<COfficialSendMsgAckReq, COfficialSendMsgAckReq.SendMsgAckReqBuilder> {
        /**
         * These public mutable fields are what newBuilder assigns and the fluent setters write;
         * build reads them as they stand.
         */
        public Long uid;
        public Long msgId;

        public SendMsgAckReqBuilder() {
        }

        public COfficialSendMsgAckReq.SendMsgAckReqBuilder uid(Long uid) {
            this.uid = uid;
            return this;
        }

        public COfficialSendMsgAckReq.SendMsgAckReqBuilder msgId(Long msgId) {
            this.msgId = msgId;
            return this;
        }

        @Override
        public COfficialSendMsgAckReq build() {
            return new COfficialSendMsgAckReq(this.uid, this.msgId, this.buildUnknownFields());
        }
    }
}
