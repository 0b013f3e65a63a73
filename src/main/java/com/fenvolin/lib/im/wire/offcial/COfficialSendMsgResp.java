/*
 * Models a send response whose only declared field is an optional uint64 msgId under tag 1,
 * alongside unrecognized fields that are carried through untouched. ADAPTER decodes by routing tag
 * 1 to the builder's msgId setter and every other tag to the unknown-field buffer, then build
 * assembles the message. encode reverses this by writing msgId when present and appending the
 * saved unknown bytes. equals, the cached hashCode and toString each look at msgId and the unknown
 * fields, and newBuilder seeds a builder from both so a modified copy can be produced.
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

public final class COfficialSendMsgResp extends Message<COfficialSendMsgResp, COfficialSendMsgResp.SendMsgRespBuilder> {
    public static final ProtoAdapter<COfficialSendMsgResp> ADAPTER = new SendMsgRespAdapter();
    /**
     * Not applied automatically: a response built without msgId holds null and encodes no tag 1 at
     * all, so a reader sees the field as absent.
     */
    public static final Long DEFAULT_MSGID = 0L;
    private static final long serialVersionUID = 0L;
    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#UINT64",
            tag = 1
    )
    public final Long msgId;

    public COfficialSendMsgResp(Long msgId) {
        this(msgId, ByteString.EMPTY);
    }

    public COfficialSendMsgResp(Long msgId, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.msgId = msgId;
    }

    @Override
    public COfficialSendMsgResp.SendMsgRespBuilder newBuilder() {
        COfficialSendMsgResp.SendMsgRespBuilder builder = new COfficialSendMsgResp.SendMsgRespBuilder();
        // Both msgId and the unknown fields are copied, so newBuilder().build() yields a message
        // equal to this one.
        builder.msgId = this.msgId;
        builder.addUnknownFields(this.unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if(other == this) {
            return true;
        } else if(!(other instanceof COfficialSendMsgResp)) {
            return false;
        } else {
            COfficialSendMsgResp o = (COfficialSendMsgResp)other;
            // The same reference returns early; otherwise the unknown fields and msgId are
            // compared, with two null ids counting as equal.
            return Internal.equals(this.unknownFields(), o.unknownFields()) && Internal.equals(this.msgId, o.msgId);
        }
    }

    @Override
    public int hashCode() {
        int result = this.hashCode;
        // The inherited hashCode field serves as a cache where 0 means not yet computed, so a
        // result of 0 is recomputed on each call.
        if(result == 0) {
            result = this.unknownFields().hashCode();
            result = result * 37 + (this.msgId != null?this.msgId.hashCode():0);
            this.hashCode = result;
        }

        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if(this.msgId != null) {
            builder.append(", msgId=").append(this.msgId);
        }

        // msgId=42 gives "COfficialSendMsgResp{msgId=42}", and a null msgId leaves the buffer
        // empty so the result is "COfficialSendMsgResp{}".
        return builder.replace(0, 2, "COfficialSendMsgResp{").append('}').toString();
    }

    private static final class SendMsgRespAdapter extends ProtoAdapter<COfficialSendMsgResp> {
        SendMsgRespAdapter() {
            super(FieldEncoding.LENGTH_DELIMITED, COfficialSendMsgResp.class);
        }

        @Override
        public int encodedSize(COfficialSendMsgResp value) {
            // For example, msgId=1 costs a tag byte plus one varint byte (2) and msgId=300 costs
            // 3. A negative Long, which stands for a uint64 above 2^63-1, needs a tag byte plus
            // ten varint bytes (11); null adds nothing beyond the unknown bytes.
            return (value.msgId != null?ProtoAdapter.UINT64.encodedSizeWithTag(1, value.msgId):0) + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, COfficialSendMsgResp value) throws IOException {
            if(value.msgId != null) {
                ProtoAdapter.UINT64.encodeWithTag(writer, 1, value.msgId);
            }

            // The unknown bytes follow the tag 1 record, so fields this class does not know are
            // passed on.
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public COfficialSendMsgResp decode(ProtoReader reader) throws IOException {
            COfficialSendMsgResp.SendMsgRespBuilder builder = new COfficialSendMsgResp.SendMsgRespBuilder();
            long token = reader.beginMessage();

            while(true) {
                int tag = reader.nextTag();
                if(tag == -1) {
                    reader.endMessage(token);
                    return builder.build();
                }

                switch(tag) {
                    case 1:
                        // If tag 1 appears more than once, each decode overwrites msgId and the
                        // last value is kept.
                        builder.msgId(ProtoAdapter.UINT64.decode(reader));
                        break;
                    default:
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                }
            }
        }
    }

    public static final class SendMsgRespBuilder extends Message.Builder<COfficialSendMsgResp, COfficialSendMsgResp.SendMsgRespBuilder> {
        public Long msgId;

        public SendMsgRespBuilder() {
        }

        /**
         * Returns the builder for chaining; passing null clears the id, so tag 1 is omitted when
         * the built message is encoded.
         */
        public COfficialSendMsgResp.SendMsgRespBuilder msgId(Long msgId) {
            this.msgId = msgId;
            return this;
        }

        @Override
        public COfficialSendMsgResp build() {
            // buildUnknownFields collects whatever decode or newBuilder added to this builder.
            return new COfficialSendMsgResp(this.msgId, this.buildUnknownFields());
        }
    }
}
