package com.fenvolin.lib.im.wire.msg;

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
 * 告诉对方自己的输入状态：type 为正在输入文字/语音或结束
 */
public final class CMsgInputStatusReq extends Message<CMsgInputStatusReq, CMsgInputStatusReq.Builder> {
  public static final ProtoAdapter<CMsgInputStatusReq> ADAPTER = new ProtoAdapter_CMsgInputStatusReq();

  private static final long serialVersionUID = 0L;

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#UINT64"
  )
  public final Long from_uid;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#UINT64"
  )
  public final Long to_uid;

  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#UINT32"
  )
  public final Integer type;

  public CMsgInputStatusReq(Long from_uid, Long to_uid, Integer type, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.from_uid = from_uid;
    this.to_uid = to_uid;
    this.type = type;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.fromUid = from_uid;
    builder.toUid = to_uid;
    builder.type = type;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof CMsgInputStatusReq)) return false;
    CMsgInputStatusReq o = (CMsgInputStatusReq) other;
    return Internal.equals(unknownFields(), o.unknownFields())
        && Internal.equals(from_uid, o.from_uid)
        && Internal.equals(to_uid, o.to_uid)
        && Internal.equals(type, o.type);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (from_uid != null ? from_uid.hashCode() : 0);
      result = result * 37 + (to_uid != null ? to_uid.hashCode() : 0);
      result = result * 37 + (type != null ? type.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (from_uid != null) builder.append(", from_uid=").append(from_uid);
    if (to_uid != null) builder.append(", to_uid=").append(to_uid);
    if (type != null) builder.append(", type=").append(type);
    return builder.replace(0, 2, "CMsgInputStatusReq{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<CMsgInputStatusReq, Builder> {
    public Long fromUid;
    public Long toUid;
    public Integer type;

    @Override
    public CMsgInputStatusReq build() {
      return new CMsgInputStatusReq(fromUid, toUid, type, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_CMsgInputStatusReq extends ProtoAdapter<CMsgInputStatusReq> {
    ProtoAdapter_CMsgInputStatusReq() {
      super(FieldEncoding.LENGTH_DELIMITED, CMsgInputStatusReq.class);
    }

    @Override
    public int encodedSize(CMsgInputStatusReq value) {
      return (value.from_uid != null ? ProtoAdapter.UINT64.encodedSizeWithTag(1, value.from_uid) : 0)
          + (value.to_uid != null ? ProtoAdapter.UINT64.encodedSizeWithTag(2, value.to_uid) : 0)
          + (value.type != null ? ProtoAdapter.UINT32.encodedSizeWithTag(3, value.type) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, CMsgInputStatusReq value) throws IOException {
      if (value.from_uid != null) ProtoAdapter.UINT64.encodeWithTag(writer, 1, value.from_uid);
      if (value.to_uid != null) ProtoAdapter.UINT64.encodeWithTag(writer, 2, value.to_uid);
      if (value.type != null) ProtoAdapter.UINT32.encodeWithTag(writer, 3, value.type);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public CMsgInputStatusReq decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      final long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.fromUid = ProtoAdapter.UINT64.decode(reader); break;
          case 2: builder.toUid = ProtoAdapter.UINT64.decode(reader); break;
          case 3: builder.type = ProtoAdapter.UINT32.decode(reader); break;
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
