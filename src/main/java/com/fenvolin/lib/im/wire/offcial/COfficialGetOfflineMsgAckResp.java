/*
 * Defines an immutable protobuf message with no declared fields, so every field read from the wire
 * is kept as unknown-field bytes and written back unchanged. The nested adapter is the codec:
 * decode walks each tag into the Builder, build wraps the collected bytes in a new instance, and
 * encode and encodedSize emit and measure only those bytes. Equality and hash depend on nothing
 * but the unknown-field bytes.
 */
package com.fenvolin.lib.im.wire.offcial;

import java.io.IOException;
import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;

import java.io.EOFException;
import java.io.InterruptedIOException;
import java.net.ProtocolException;

import okio.ByteString;

public final class COfficialGetOfflineMsgAckResp extends Message<COfficialGetOfflineMsgAckResp, COfficialGetOfflineMsgAckResp.Builder> {
  /**
   * Shared codec instance; each constructor passes it to the superclass, so encoding any instance
   * goes through the nested adapter below.
   */
  public static final ProtoAdapter<COfficialGetOfflineMsgAckResp> ADAPTER = new ProtoAdapter_COfficialGetOfflineMsgAckResp();

  private static final long serialVersionUID = 0L;

  public COfficialGetOfflineMsgAckResp() {
    this(ByteString.EMPTY);
  }

  public COfficialGetOfflineMsgAckResp(ByteString unknownFields) {
    super(ADAPTER, unknownFields);
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof COfficialGetOfflineMsgAckResp)) return false;
    COfficialGetOfflineMsgAckResp o = (COfficialGetOfflineMsgAckResp) other;
    // With no declared fields, two instances are equal exactly when their preserved unknown-field
    // bytes match, so an empty ack equals any other empty ack.
    return unknownFields().equals(o.unknownFields());
  }

  @Override
  public int hashCode() {
    return unknownFields().hashCode();
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    // The builder is empty, so replace(0, 2, ...) clamps to its length of zero and the result is
    // always COfficialGetOfflineMsgAckResp{}.
    return builder.replace(0, 2, "COfficialGetOfflineMsgAckResp{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<COfficialGetOfflineMsgAckResp, Builder> {
    @Override
    public COfficialGetOfflineMsgAckResp build() {
      return new COfficialGetOfflineMsgAckResp(super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_COfficialGetOfflineMsgAckResp extends ProtoAdapter<COfficialGetOfflineMsgAckResp> {
    ProtoAdapter_COfficialGetOfflineMsgAckResp() {
      super(FieldEncoding.LENGTH_DELIMITED, COfficialGetOfflineMsgAckResp.class);
    }

    @Override
    public int encodedSize(COfficialGetOfflineMsgAckResp value) {
      return value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, COfficialGetOfflineMsgAckResp value) throws IOException {
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public COfficialGetOfflineMsgAckResp decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      final long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            // Every tag lands here: its encoding is peeked first so the raw adapter for that
            // encoding consumes exactly that one field, and the value is kept for re-encoding.
            builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
          }
        }
      }
      reader.endMessage(token);
      return builder.build();
    }
  }
}
