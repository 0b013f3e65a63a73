/*
 * Carries a read receipt as an immutable Wire protobuf message with two optional uint64 fields,
 * uid on tag 1 and msgId on tag 2, plus any unrecognised tags kept as raw bytes. ReadReqAdapter
 * decodes input tags into a ReadReqBuilder and builds the message from it. It encodes only the
 * non-null fields followed by the raw bytes. newBuilder copies a message back into a builder for
 * editing.
 */
package com.fenvolin.lib.im.wire.offcial;

import java.io.IOException;
import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.EOFException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;

import okio.ByteString;

public final class COfficialMsgReadReq extends Message<COfficialMsgReadReq, COfficialMsgReadReq.ReadReqBuilder> {
    private static final long serialVersionUID = 0L;
    /**
     * Shared codec. Both constructors pass it to Message, so serialising any instance goes through
     * ReadReqAdapter.
     */
    public static final ProtoAdapter<COfficialMsgReadReq> ADAPTER = new ReadReqAdapter();
    /**
     * decode does not apply these defaults; a missing tag leaves the field null.
     */
    public static final Long DEFAULT_UID = 0L;
    public static final Long DEFAULT_MSGID = 0L;
    /**
     * uint64 is held in a Long, so wire values above Long.MAX_VALUE read back negative.
     */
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

    public COfficialMsgReadReq(Long uid, Long msgId) {
        this(uid, msgId, ByteString.EMPTY);
    }

    public COfficialMsgReadReq(Long uid, Long msgId, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.uid = uid;
        this.msgId = msgId;
    }

    @Override
    public COfficialMsgReadReq.ReadReqBuilder newBuilder() {
        ReadReqBuilder builder = new ReadReqBuilder();
        builder.uid = this.uid;
        builder.msgId = this.msgId;
        // Keeps unrecognised tags so a rebuilt copy re-encodes them.
        builder.addUnknownFields(this.unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if(other == this) {
            return true;
        } else if(!(other instanceof COfficialMsgReadReq)) {
            return false;
        } else {
            COfficialMsgReadReq o = (COfficialMsgReadReq)other;
            // Unknown bytes take part in equality, and Internal.equals treats two nulls as equal.
            return Internal.equals(this.unknownFields(), o.unknownFields()) && Internal.equals(this.uid, o.uid) && Internal.equals(this.msgId, o.msgId);
        }
    }

    @Override
    public int hashCode() {
        // Cached in the inherited hashCode field, where 0 means not computed. For example, with
        // unknown hash h, uid 7 and msgId null, the result is (h*37+7)*37.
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

        // Strips the leading ", " of the first appended field. With both fields null, the clamped
        // replace yields "COfficialMsgReadReq{}".
        return builder.replace(0, 2, "COfficialMsgReadReq{").append('}').toString();
    }

    private static final class ReadReqAdapter extends ProtoAdapter<COfficialMsgReadReq> {
        ReadReqAdapter() {
            super(FieldEncoding.LENGTH_DELIMITED, COfficialMsgReadReq.class);
        }

        @Override
        public int encodedSize(COfficialMsgReadReq value) {
            // Must match the bytes encode writes, since Wire uses it for the length prefix of an
            // embedded message.
            return (value.uid != null?ProtoAdapter.UINT64.encodedSizeWithTag(1, value.uid):0) + (value.msgId != null?ProtoAdapter.UINT64.encodedSizeWithTag(2, value.msgId):0) + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, COfficialMsgReadReq value) throws IOException {
            if(value.uid != null) {
                ProtoAdapter.UINT64.encodeWithTag(writer, 1, value.uid);
            }

            if(value.msgId != null) {
                ProtoAdapter.UINT64.encodeWithTag(writer, 2, value.msgId);
            }

            writer.writeBytes(value.unknownFields());
        }

        @Override
        public COfficialMsgReadReq decode(ProtoReader reader) throws IOException {
            COfficialMsgReadReq.ReadReqBuilder builder = new COfficialMsgReadReq.ReadReqBuilder();
            // Marks this message's extent. nextTag returns -1 once it is consumed, and endMessage
            // then checks the token.
            long token = reader.beginMessage();

            while(true) {
                int tag = reader.nextTag();
                if(tag == -1L) {
                    reader.endMessage(token);
                    return builder.buildReadReq();
                }

                switch(tag) {
                    case 1:
                        builder.setUid(ProtoAdapter.UINT64.decode(reader));
                        break;
                    case 2:
                        builder.setMsgId(ProtoAdapter.UINT64.decode(reader));
                        break;
                    // Any tag other than 1 or 2 is kept raw rather than rejected.
                    default:
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                }
            }
        }
    }

    public static final class ReadReqBuilder extends Message.Builder<COfficialMsgReadReq, ReadReqBuilder> {
        public Long uid;
        public Long msgId;

        public ReadReqBuilder() {
        }

        @Override
        public COfficialMsgReadReq build() {
            return buildReadReq();
        }

        public ReadReqBuilder setUid(Long uid) {
            this.uid = uid;
            return this;
        }

        public ReadReqBuilder setMsgId(Long msgId) {
            this.msgId = msgId;
            return this;
        }

        /**
         * Performs no checks: fields left unset stay null, and unknown tags gathered by decode or
         * newBuilder are packed into the message.
         */
        public COfficialMsgReadReq buildReadReq() {
            return new COfficialMsgReadReq(this.uid, this.msgId, this.buildUnknownFields());
        }
    }
}
