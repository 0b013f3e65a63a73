/*
 * Defines a Wire protobuf message whose only declared field is a repeated list of PB_Header values
 * under tag 1; fields with other tags are kept as unknown-field bytes. Decoding reads tags until
 * the message ends, adds one element for each tag-1 entry, and stores every other tag as an
 * unknown field. Encoding writes the list under tag 1 and then the saved unknown bytes, so a
 * decode followed by an encode keeps those bytes. The builder collects elements in a mutable list,
 * and the message constructor copies that list into an immutable one. The hash code is cached
 * after it is first computed.
 */
package com.fenvolin.lib.link.wire;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import java.io.IOException;
import java.util.List;

import okio.ByteString;

public final class Multi_header extends Message<Multi_header, Multi_header.MultiHeaderBuilder> {
    /**
     * The constructor passes this adapter to super, so every instance shares it for encoding,
     * decoding and redaction.
     */
    public static final ProtoAdapter<Multi_header> ADAPTER = new MultiHeaderAdapter();

    private static final long serialVersionUID = 0L;

    @WireField(
            tag = 1,
            adapter = ".PB_Header#ADAPTER",
            label = WireField.Label.REPEATED
    )
    public final List<PB_Header> pb_data;

    public Multi_header(List<PB_Header> pb_data) {
        this(pb_data, ByteString.EMPTY);
    }

    public Multi_header(List<PB_Header> pb_data, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        // The message keeps its own immutable copy of the list, so changes made later to the
        // caller's list do not reach it.
        this.pb_data = Internal.immutableCopyOf("pb_data", pb_data);
    }

    @Override
    public MultiHeaderBuilder newBuilder() {
        MultiHeaderBuilder builder = new MultiHeaderBuilder();
        // The builder gets a mutable copy, so editing the builder leaves this message unchanged.
        builder.pb_data = Internal.copyOf("pb_data", this.pb_data);
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof Multi_header)) return false;
        Multi_header o = (Multi_header) other;
        return Internal.equals(unknownFields(), o.unknownFields())
                && Internal.equals(pb_data, o.pb_data);
    }

    @Override
    public int hashCode() {
        // Zero means "not yet computed", so a message whose real hash is 0 computes it again on
        // every call.
        int result = hashCode;
        if (result == 0) {
            result = unknownFields().hashCode();
            // The hash mixes in the unknown fields as well, matching equals, which also compares
            // them.
            result = result * 37 + (pb_data != null ? pb_data.hashCode() : 1);
            hashCode = result;
        }
        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (pb_data != null) builder.append(", pb_data=").append(pb_data);
        // Replaces the leading ", " of the first field with the type name; for an empty list ",
        // pb_data=[]" becomes "Multi_header{pb_data=[]}".
        return builder.replace(0, 2, "Multi_header{").append('}').toString();
    }

    private static final class MultiHeaderAdapter extends ProtoAdapter<Multi_header> {
        MultiHeaderAdapter() {
            // Encoded as a length-delimited value when this message is nested inside another
            // message.
            super(FieldEncoding.LENGTH_DELIMITED, Multi_header.class);
        }

        @Override
        public int encodedSize(Multi_header value) {
            // The size is the tagged size of every list element plus the raw size of the unknown
            // fields, and it matches what encode writes.
            return PB_Header.ADAPTER.asRepeated().encodedSizeWithTag(1, value.pb_data)
                    + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, Multi_header value) throws IOException {
            if (value.pb_data != null) PB_Header.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.pb_data);
            // Unknown fields are written after the known field, as raw bytes that were saved
            // during decode.
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public Multi_header decode(ProtoReader reader) throws IOException {
            MultiHeaderBuilder builder = new MultiHeaderBuilder();
            // The token from beginMessage must be handed back to endMessage to close this
            // message's bounds.
            long token = reader.beginMessage();
            for (int tag; (tag = reader.nextTag()) != -1; ) {
                switch (tag) {
                    // Each tag-1 entry adds one element, so repeated elements are kept in the
                    // order they appear on the wire.
                    case 1: builder.pb_data.add(PB_Header.ADAPTER.decode(reader)); break;
                    default: {
                        // Tags this message does not know are read with the raw adapter for their
                        // wire encoding and kept, not dropped.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        Object value = fieldEncoding.rawProtoAdapter().decode(reader);
                        builder.addUnknownField(tag, fieldEncoding, value); break;
                    }
                }
            }
            reader.endMessage(token);
            return builder.buildMultiHeader();
        }

        @Override
        public Multi_header redact(Multi_header value) {
            MultiHeaderBuilder builder = value.newBuilder();
            // Each element is redacted with PB_Header's adapter, and the unknown fields are
            // cleared, because their content cannot be checked.
            Internal.redactElements(builder.pb_data, PB_Header.ADAPTER);
            builder.clearUnknownFields();
            return builder.buildMultiHeader();
        }
    }

    public static final class MultiHeaderBuilder extends Message.Builder<Multi_header, MultiHeaderBuilder> {
        /**
         * Public and mutable. setPb_data replaces the whole list after it checks that no element
         * is null.
         */
        public List<PB_Header> pb_data;

        public MultiHeaderBuilder() {
            pb_data = Internal.newMutableList();
        }

        public MultiHeaderBuilder setPb_data(List<PB_Header> pb_data) {
            Internal.checkElementsNotNull(pb_data);
            this.pb_data = pb_data;
            return this;
        }

        @Override
        public Multi_header build() {
            return buildMultiHeader();
        }

        public Multi_header buildMultiHeader() {
            return new Multi_header(pb_data, buildUnknownFields());
        }
    }
}
