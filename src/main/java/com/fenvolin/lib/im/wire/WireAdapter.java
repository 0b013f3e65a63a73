package com.fenvolin.lib.im.wire;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;

import java.io.IOException;

/**
 * 聊天报文消息的编解码：按消息类上的 WireField 注解反射编解码
 */
public class WireAdapter<M extends Message<M, B>, B extends Message.Builder<M, B>> extends ProtoAdapter<M> {

    private final ProtoAdapter<M> mDelegate;

    public WireAdapter(Class<M> type) {
        super(FieldEncoding.LENGTH_DELIMITED, type);
        mDelegate = ProtoAdapter.newMessageAdapter(type);
    }

    @Override
    public int encodedSize(M value) {
        return mDelegate.encodedSize(value);
    }

    @Override
    public void encode(ProtoWriter writer, M value) throws IOException {
        mDelegate.encode(writer, value);
    }

    @Override
    public M decode(ProtoReader reader) throws IOException {
        return mDelegate.decode(reader);
    }

    @Override
    public M redact(M value) {
        return mDelegate.redact(value);
    }
}
