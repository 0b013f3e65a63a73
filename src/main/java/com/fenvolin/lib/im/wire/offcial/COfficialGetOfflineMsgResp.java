/*
 * Defines the immutable response message holding a repeated list of COfficialMsgContent items on
 * tag 1. Decoding appends each item to the Builder's list in wire order, and build passes that
 * list with the unknown fields to the constructor. newBuilder puts the current items and unknown
 * fields into a fresh Builder so a changed response can be built. The nested adapter hands each
 * item's bytes to COfficialMsgContent.ADAPTER and keeps unrecognized tags as unknown fields.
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
import java.util.List;

import okio.ByteString;

public final class COfficialGetOfflineMsgResp extends Message<COfficialGetOfflineMsgResp, COfficialGetOfflineMsgResp.Builder> {
  public static final ProtoAdapter<COfficialGetOfflineMsgResp> ADAPTER = new ProtoAdapter_COfficialGetOfflineMsgResp();

  private static final long serialVersionUID = 0L;

  @WireField(
      tag = 1,
      adapter = "com.fenvolin.lib.im.wire.offcial.COfficialMsgContent#ADAPTER",
      label = WireField.Label.REPEATED
  )
  public final List<COfficialMsgContent> msg_datas;

  public COfficialGetOfflineMsgResp(List<COfficialMsgContent> msg_datas) {
    this(msg_datas, ByteString.EMPTY);
  }

  public COfficialGetOfflineMsgResp(List<COfficialMsgContent> msg_datas, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.msg_datas = Internal.immutableCopyOf("msg_datas", msg_datas);
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.msgDatas = Internal.copyOf("msg_datas", msg_datas);
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof COfficialGetOfflineMsgResp)) return false;
    COfficialGetOfflineMsgResp o = (COfficialGetOfflineMsgResp) other;
    return Internal.equals(unknownFields(), o.unknownFields())
        && Internal.equals(msg_datas, o.msg_datas);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      // An absent list hashes as 1 rather than 0; list hashing and equality depend on element
      // order, so the same items in a different order give a different hash and fail equals.
      result = result * 37 + (msg_datas != null ? msg_datas.hashCode() : 1);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (msg_datas != null) builder.append(", msg_datas=").append(msg_datas);
    return builder.replace(0, 2, "COfficialGetOfflineMsgResp{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<COfficialGetOfflineMsgResp, Builder> {
    public List<COfficialMsgContent> msgDatas;

    public Builder() {
      // The list starts empty and non-null so decode can add to it directly; a response with no
      // items on the wire builds from an empty list.
      msgDatas = Internal.newMutableList();
    }

    @Override
    public COfficialGetOfflineMsgResp build() {
      return new COfficialGetOfflineMsgResp(msgDatas, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_COfficialGetOfflineMsgResp extends ProtoAdapter<COfficialGetOfflineMsgResp> {
    ProtoAdapter_COfficialGetOfflineMsgResp() {
      super(FieldEncoding.LENGTH_DELIMITED, COfficialGetOfflineMsgResp.class);
    }

    @Override
    public int encodedSize(COfficialGetOfflineMsgResp value) {
      // For each item this counts its tag key, length prefix and encoded body; an empty list adds
      // 0, so an empty response measures only its unknown fields.
      return COfficialMsgContent.ADAPTER.asRepeated().encodedSizeWithTag(1, value.msg_datas) + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, COfficialGetOfflineMsgResp value) throws IOException {
      if (value.msg_datas != null) COfficialMsgContent.ADAPTER.asRepeated().encodeWithTag(writer, 1, value.msg_datas);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public COfficialGetOfflineMsgResp decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      final long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // Each tag-1 occurrence is one item, decoded as a nested message and appended, so wire
          // order is kept and repeated items stay as separate entries.
          case 1: builder.msgDatas.add(COfficialMsgContent.ADAPTER.decode(reader)); break;
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
          }
        }
      }
      reader.endMessage(token);
      return builder.build();
    }
  }
}
