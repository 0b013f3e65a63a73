/*
 * Defines a protobuf message with no declared fields. Its adapter reads every tag on the wire into
 * the builder's unknown-field buffer and writes that buffer back unchanged, so any bytes a peer
 * sends survive a decode-encode round trip. Instances come from the nested builder, the
 * constructors or ADAPTER.decode, and equals, hashCode and toString all depend only on the
 * unknown-field bytes.
 */
package com.fenvolin.lib.im.wire.offcial;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;

import java.io.IOException;

import okio.ByteString;

public final class COfficialMsgReadResp extends Message<COfficialMsgReadResp, COfficialMsgReadResp.MsgReadRespBuilder> {
    public static final ProtoAdapter<COfficialMsgReadResp> ADAPTER = new MsgReadRespAdapter();
    private static final long serialVersionUID = 0L;

    /**
     * Gives a message with no unknown fields, which equals any instance decoded from a zero-length
     * payload.
     */
    public COfficialMsgReadResp() {
        this(ByteString.EMPTY);
    }

    public COfficialMsgReadResp(ByteString unknownFields) {
        super(ADAPTER, unknownFields);
    }

    @Override
    public COfficialMsgReadResp.MsgReadRespBuilder newBuilder() {
        COfficialMsgReadResp.MsgReadRespBuilder builder = new COfficialMsgReadResp.MsgReadRespBuilder();
        builder.addUnknownFields(this.unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        // Two responses are equal exactly when their unknown-field bytes match, since there is
        // nothing else to compare.
        return other instanceof COfficialMsgReadResp
                && this.unknownFields().equals(((COfficialMsgReadResp) other).unknownFields());
    }

    @Override
    public int hashCode() {
        return this.unknownFields().hashCode();
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        // The buffer is freshly created and empty, so replace(0, 2, ...) just inserts the prefix
        // and the result is always "COfficialMsgReadResp{}"; unknown fields are never shown.
        return builder.replace(0, 2, "COfficialMsgReadResp{").append('}').toString();
    }

    private static final class MsgReadRespAdapter extends ProtoAdapter<COfficialMsgReadResp> {
        MsgReadRespAdapter() {
            super(FieldEncoding.LENGTH_DELIMITED, COfficialMsgReadResp.class);
        }

        @Override
        public int encodedSize(COfficialMsgReadResp value) {
            // This must equal the number of bytes encode writes, which here is only the
            // unknown-field bytes, because the size is used to write the length prefix when this
            // message is nested in another.
            return value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, COfficialMsgReadResp value) throws IOException {
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public COfficialMsgReadResp decode(ProtoReader reader) throws IOException {
            COfficialMsgReadResp.MsgReadRespBuilder builder = new COfficialMsgReadResp.MsgReadRespBuilder();
            long token = reader.beginMessage();

            while(true) {
                int tag = reader.nextTag();
                // nextTag returns -1 at the end of this message, and endMessage must receive the
                // token from beginMessage before returning so the reader resumes at the enclosing
                // level.
                if (tag == -1) {
                    reader.endMessage(token);
                    return builder.build();
                }

                FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                // Every tag is unknown here; the peeked wire type selects a raw adapter that
                // consumes exactly this field's value, and the bytes are kept under their tag.
                builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
            }
        }
    }

    public static final class MsgReadRespBuilder extends Message.Builder<COfficialMsgReadResp, COfficialMsgReadResp.MsgReadRespBuilder> {
        public MsgReadRespBuilder() {
        }

        @Override
        public COfficialMsgReadResp build() {
            // buildUnknownFields gathers everything added during decode or copied in by
            // newBuilder.
            return new COfficialMsgReadResp(this.buildUnknownFields());
        }
    }
}
