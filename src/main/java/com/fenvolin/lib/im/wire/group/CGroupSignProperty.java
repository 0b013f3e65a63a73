package com.fenvolin.lib.im.wire.group;

import com.fenvolin.lib.im.wire.WireAdapter;
import com.squareup.wire.Message;
import com.squareup.wire.WireField;

import okio.ByteString;

/**
 * 群的认证标记：official 为 1 是官方群
 */
public final class CGroupSignProperty extends Message<CGroupSignProperty, CGroupSignProperty.Builder> {

    public static final WireAdapter<CGroupSignProperty, Builder> ADAPTER = new WireAdapter<CGroupSignProperty, Builder>(CGroupSignProperty.class);

    @WireField(tag = 1, adapter = "com.squareup.wire.ProtoAdapter#INT32")
    public final Integer official;

    public CGroupSignProperty(Integer official, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.official = official;
    }

    @Override
    public Builder newBuilder() {
        Builder b = new Builder();
        b.official = official;
        b.addUnknownFields(unknownFields());
        return b;
    }

    public static final class Builder extends Message.Builder<CGroupSignProperty, Builder> {
        public Integer official;

        public Builder official(Integer official) {
            this.official = official;
            return this;
        }

        @Override
        public CGroupSignProperty build() {
            return new CGroupSignProperty(official, buildUnknownFields());
        }
    }
}
