package com.fenvolin.lib.link.wire;

import com.fenvolin.lib.im.wire.WireAdapter;
import com.squareup.wire.Message;
import com.squareup.wire.WireField;

import okio.ByteString;

/**
 * One business payload on the link: business name, protocol version and the encoded content.
 */
public final class PB_Header extends Message<PB_Header, PB_Header.Builder> {

    public static final WireAdapter<PB_Header, Builder> ADAPTER = new WireAdapter<PB_Header, Builder>(PB_Header.class);

    private static final long serialVersionUID = 0L;

    @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String bname;

    @WireField(tag = 2, adapter = "com.squareup.wire.ProtoAdapter#STRING")
    public final String version;

    @WireField(tag = 3, adapter = "com.squareup.wire.ProtoAdapter#BYTES")
    public final ByteString protocol_content;

    public PB_Header(String bname, String version, ByteString protocol_content, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.bname = bname;
        this.version = version;
        this.protocol_content = protocol_content;
    }

    @Override
    public Builder newBuilder() {
        Builder b = new Builder();
        b.bname = bname;
        b.version = version;
        b.protocol_content = protocol_content;
        b.addUnknownFields(unknownFields());
        return b;
    }

    public static final class Builder extends Message.Builder<PB_Header, Builder> {
        public String bname;
        public String version;
        public ByteString protocol_content;

        public Builder bname(String bname) {
            this.bname = bname;
            return this;
        }

        public Builder version(String version) {
            this.version = version;
            return this;
        }

        public Builder protocol_content(ByteString protocol_content) {
            this.protocol_content = protocol_content;
            return this;
        }

        @Override
        public PB_Header build() {
            return new PB_Header(bname, version, protocol_content, buildUnknownFields());
        }
    }
}
