package com.fenvolin.lib.im.wire.sys;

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

/**
 * 拉取系统离线消息：从 offset 起，now 为本轮开始时服务端的时间（首轮都为 0）
 */
public final class CSysGetOfflineMsgReq extends Message<CSysGetOfflineMsgReq, CSysGetOfflineMsgReq.Builder> {
  public static final ProtoAdapter<CSysGetOfflineMsgReq> ADAPTER = new ProtoAdapter_CSysGetOfflineMsgReq();

  private static final long serialVersionUID = 0L;

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#UINT64"
  )
  public final Long offset;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#UINT64"
  )
  public final Long now;

  public CSysGetOfflineMsgReq(Long offset, Long now, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.offset = offset;
    this.now = now;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.offset = offset;
    builder.now = now;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof CSysGetOfflineMsgReq)) return false;
    CSysGetOfflineMsgReq o = (CSysGetOfflineMsgReq) other;
    return Internal.equals(unknownFields(), o.unknownFields())
        && Internal.equals(offset, o.offset)
        && Internal.equals(now, o.now);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (offset != null ? offset.hashCode() : 0);
      result = result * 37 + (now != null ? now.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (offset != null) builder.append(", offset=").append(offset);
    if (now != null) builder.append(", now=").append(now);
    return builder.replace(0, 2, "CSysGetOfflineMsgReq{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<CSysGetOfflineMsgReq, Builder> {
    public Long offset;
    public Long now;

    @Override
    public CSysGetOfflineMsgReq build() {
      return new CSysGetOfflineMsgReq(offset, now, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_CSysGetOfflineMsgReq extends ProtoAdapter<CSysGetOfflineMsgReq> {
    ProtoAdapter_CSysGetOfflineMsgReq() {
      super(FieldEncoding.LENGTH_DELIMITED, CSysGetOfflineMsgReq.class);
    }

    @Override
    public int encodedSize(CSysGetOfflineMsgReq value) {
      return (value.offset != null ? ProtoAdapter.UINT64.encodedSizeWithTag(1, value.offset) : 0)
          + (value.now != null ? ProtoAdapter.UINT64.encodedSizeWithTag(2, value.now) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, CSysGetOfflineMsgReq value) throws IOException {
      if (value.offset != null) ProtoAdapter.UINT64.encodeWithTag(writer, 1, value.offset);
      if (value.now != null) ProtoAdapter.UINT64.encodeWithTag(writer, 2, value.now);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public CSysGetOfflineMsgReq decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      final long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.offset = ProtoAdapter.UINT64.decode(reader); break;
          case 2: builder.now = ProtoAdapter.UINT64.decode(reader); break;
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
