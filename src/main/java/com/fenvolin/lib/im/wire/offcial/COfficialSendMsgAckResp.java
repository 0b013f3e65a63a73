/*
 * Represents a response with no declared fields. ADAPTER treats every incoming tag as unknown,
 * stores it in the builder, and on encode writes those stored bytes back as they were. The
 * message's equality, hash and encoded size therefore all come from the unknown-field ByteString,
 * and a message decoded from an empty payload equals one made by the no-arg constructor.
 */
package com.fenvolin.lib.im.wire.offcial;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;

import java.io.IOException;

import okio.ByteString;

public final class COfficialSendMsgAckResp extends Message<COfficialSendMsgAckResp, COfficialSendMsgAckResp.SendMsgAckRespBuilder> {
    public static final ProtoAdapter<COfficialSendMsgAckResp> ADAPTER = new SendMsgAckRespAdapter();
    private static final long serialVersionUID = 0L;

    public COfficialSendMsgAckResp() {
        this(ByteString.EMPTY);
    }

    /**
     * The given bytes become the message's unknown fields; pass ByteString.EMPTY for a message
     * with no content.
     */
    public COfficialSendMsgAckResp(ByteString unknownFields) {
        super(ADAPTER, unknownFields);
    }

    @Override
    public COfficialSendMsgAckResp.SendMsgAckRespBuilder newBuilder() {
        COfficialSendMsgAckResp.SendMsgAckRespBuilder builder = new COfficialSendMsgAckResp.SendMsgAckRespBuilder();
        builder.addUnknownFields(this.unknownFields());
        // Only unknown fields are carried over, because the message has nothing else to copy.
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof COfficialSendMsgAckResp && this.unknownFields().equals(((COfficialSendMsgAckResp) other).unknownFields());
    }

    @Override
    public int hashCode() {
        // The hash is not cached here; it is taken from the unknown-field ByteString on each call.
        return this.unknownFields().hashCode();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // The buffer starts empty, so the output is always "COfficialSendMsgAckResp{}" whatever
        // unknown fields are held.
        return builder.replace(0, 2, "COfficialSendMsgAckResp{").append('}').toString();
    }

    private static final class SendMsgAckRespAdapter extends ProtoAdapter<COfficialSendMsgAckResp> {
        SendMsgAckRespAdapter() {
            super(FieldEncoding.LENGTH_DELIMITED, COfficialSendMsgAckResp.class);
        }

        @Override
        public int encodedSize(COfficialSendMsgAckResp value) {
            // This matches encode, which writes nothing but the unknown bytes; a field added to
            // this message has to be counted here and written in encode alike.
            return value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, COfficialSendMsgAckResp value) throws IOException {
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public COfficialSendMsgAckResp decode(ProtoReader reader) throws IOException {
            COfficialSendMsgAckResp.SendMsgAckRespBuilder builder = new COfficialSendMsgAckResp.SendMsgAckRespBuilder();
            // The token from beginMessage has to be handed back to endMessage once nextTag reports
            // -1, closing this message before decode returns.
            long token = reader.beginMessage();

            while(true) {
                int tag = reader.nextTag();
                if (tag == -1) {
                    reader.endMessage(token);
                    return builder.build();
                }

                FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                // The raw adapter for the peeked wire type reads the field's whole value, so the
                // next loop pass starts at the following tag.
                builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
            }
        }
    }

    public static final class SendMsgAckRespBuilder extends Message.Builder<COfficialSendMsgAckResp, COfficialSendMsgAckResp.SendMsgAckRespBuilder> {
        public SendMsgAckRespBuilder() {
        }

        @Override
        public COfficialSendMsgAckResp build() {
            return new COfficialSendMsgAckResp(this.buildUnknownFields());
        }
    }
}
