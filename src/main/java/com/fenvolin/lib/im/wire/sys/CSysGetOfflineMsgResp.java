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
 * 系统离线消息的一页：offset 大于 0 时还有下一页，带着 offset 与 now 再拉；msg_datas 为各条消息的内容
 */
public final class CSysGetOfflineMsgResp extends Message<CSysGetOfflineMsgResp, CSysGetOfflineMsgResp.Builder> {
  public static final ProtoAdapter<CSysGetOfflineMsgResp> ADAPTER = new ProtoAdapter_CSysGetOfflineMsgResp();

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

  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#BYTES",
      label = WireField.Label.REPEATED
  )
  public final List<ByteString> msg_datas;

  public CSysGetOfflineMsgResp(Long offset, Long now, List<ByteString> msg_datas, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.offset = offset;
    this.now = now;
    this.msg_datas = Internal.immutableCopyOf("msg_datas", msg_datas);
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.offset = offset;
    builder.now = now;
    builder.msgDatas = Internal.copyOf("msg_datas", msg_datas);
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof CSysGetOfflineMsgResp)) return false;
    CSysGetOfflineMsgResp o = (CSysGetOfflineMsgResp) other;
    return Internal.equals(unknownFields(), o.unknownFields())
        && Internal.equals(offset, o.offset)
        && Internal.equals(now, o.now)
        && Internal.equals(msg_datas, o.msg_datas);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (offset != null ? offset.hashCode() : 0);
      result = result * 37 + (now != null ? now.hashCode() : 0);
      result = result * 37 + (msg_datas != null ? msg_datas.hashCode() : 1);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (offset != null) builder.append(", offset=").append(offset);
    if (now != null) builder.append(", now=").append(now);
    if (msg_datas != null) builder.append(", msg_datas=").append(msg_datas);
    return builder.replace(0, 2, "CSysGetOfflineMsgResp{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<CSysGetOfflineMsgResp, Builder> {
    public Long offset;
    public Long now;
    public List<ByteString> msgDatas = Internal.newMutableList();

    @Override
    public CSysGetOfflineMsgResp build() {
      return new CSysGetOfflineMsgResp(offset, now, msgDatas, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_CSysGetOfflineMsgResp extends ProtoAdapter<CSysGetOfflineMsgResp> {
    ProtoAdapter_CSysGetOfflineMsgResp() {
      super(FieldEncoding.LENGTH_DELIMITED, CSysGetOfflineMsgResp.class);
    }

    @Override
    public int encodedSize(CSysGetOfflineMsgResp value) {
      return (value.offset != null ? ProtoAdapter.UINT64.encodedSizeWithTag(1, value.offset) : 0)
          + (value.now != null ? ProtoAdapter.UINT64.encodedSizeWithTag(2, value.now) : 0)
          + ProtoAdapter.BYTES.asRepeated().encodedSizeWithTag(3, value.msg_datas)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, CSysGetOfflineMsgResp value) throws IOException {
      if (value.offset != null) ProtoAdapter.UINT64.encodeWithTag(writer, 1, value.offset);
      if (value.now != null) ProtoAdapter.UINT64.encodeWithTag(writer, 2, value.now);
      ProtoAdapter.BYTES.asRepeated().encodeWithTag(writer, 3, value.msg_datas);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public CSysGetOfflineMsgResp decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      final long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.offset = ProtoAdapter.UINT64.decode(reader); break;
          case 2: builder.now = ProtoAdapter.UINT64.decode(reader); break;
          case 3: builder.msgDatas.add(ProtoAdapter.BYTES.decode(reader)); break;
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
