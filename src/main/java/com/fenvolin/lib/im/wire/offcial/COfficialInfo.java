/*
 * Defines an immutable protobuf message with six optional fields: uid and type as uint64 on tags 1
 * and 5, and sid, memo, headimg and info_url as strings on tags 2, 3, 4 and 6. A Builder collects
 * values and build creates the instance, while newBuilder puts every field plus the unknown fields
 * back into a fresh Builder so a changed instance can be made. The nested adapter measures, writes
 * and reads the fields, keeps unrecognized tags as unknown fields, and treats a null field as
 * absent on the wire.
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

import okio.ByteString;

public final class COfficialInfo extends Message<COfficialInfo, COfficialInfo.Builder> {
  public static final ProtoAdapter<COfficialInfo> ADAPTER = new ProtoAdapter_COfficialInfo();

  private static final long serialVersionUID = 0L;

  /**
   * None of these defaults is applied by build or decode; a field missing from the wire stays
   * null, and a set value is encoded even when it equals its default, so uid=0 still writes 2
   * bytes.
   */
  public static final Long DEFAULT_UID = 0L;

  public static final String DEFAULT_SID = "";

  public static final String DEFAULT_MEMO = "";

  public static final String DEFAULT_HEADIMG = "";

  public static final Long DEFAULT_TYPE = 0L;

  public static final String DEFAULT_INFO_URL = "";

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#UINT64"
  )
  public final Long uid;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String sid;

  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String memo;

  @WireField(
      tag = 4,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String headimg;

  @WireField(
      tag = 5,
      adapter = "com.squareup.wire.ProtoAdapter#UINT64"
  )
  public final Long type;

  @WireField(
      tag = 6,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String info_url;

  public COfficialInfo(Long uid, String sid, String memo, String headimg, Long type, String info_url) {
    this(uid, sid, memo, headimg, type, info_url, ByteString.EMPTY);
  }

  /**
   * Values are kept as given, null included, with no checks; unknownFields holds tags a decoder
   * did not recognize.
   */
  public COfficialInfo(Long uid, String sid, String memo, String headimg, Long type, String info_url, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.uid = uid;
    this.sid = sid;
    this.memo = memo;
    this.headimg = headimg;
    this.type = type;
    this.info_url = info_url;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.uid = uid;
    builder.sid = sid;
    builder.memo = memo;
    builder.headimg = headimg;
    builder.type = type;
    // The builder names this field infoUrl; build maps it back to the info_url constructor
    // argument.
    builder.infoUrl = info_url;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof COfficialInfo)) return false;
    COfficialInfo o = (COfficialInfo) other;
    // Unknown fields are compared first, then each of the six fields, so two instances that differ
    // only in unrecognized tags are not equal.
    return Internal.equals(unknownFields(), o.unknownFields())
        && Internal.equals(uid, o.uid)
        && Internal.equals(sid, o.sid)
        && Internal.equals(memo, o.memo)
        && Internal.equals(headimg, o.headimg)
        && Internal.equals(type, o.type)
        && Internal.equals(info_url, o.info_url);
  }

  @Override
  public int hashCode() {
    // Cached in the inherited hashCode field, with 0 meaning not yet computed; each field adds
    // result*37 plus its hash, null counting as 0, so the order of fields in this sum shapes the
    // value.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (uid != null ? uid.hashCode() : 0);
      result = result * 37 + (sid != null ? sid.hashCode() : 0);
      result = result * 37 + (memo != null ? memo.hashCode() : 0);
      result = result * 37 + (headimg != null ? headimg.hashCode() : 0);
      result = result * 37 + (type != null ? type.hashCode() : 0);
      result = result * 37 + (info_url != null ? info_url.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (uid != null) builder.append(", uid=").append(uid);
    if (sid != null) builder.append(", sid=").append(sid);
    if (memo != null) builder.append(", memo=").append(memo);
    if (headimg != null) builder.append(", headimg=").append(headimg);
    if (type != null) builder.append(", type=").append(type);
    if (info_url != null) builder.append(", info_url=").append(info_url);
    // Strings are appended as they are, without quotes, so with only memo "hi" set the result is
    // COfficialInfo{memo=hi}.
    return builder.replace(0, 2, "COfficialInfo{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<COfficialInfo, Builder> {
    public Long uid;

    public String sid;

    public String memo;

    public String headimg;

    public Long type;

    public String infoUrl;

    public Builder() {
    }

    public Builder setUid(Long uid) {
      this.uid = uid;
      return this;
    }

    public Builder setSid(String sid) {
      this.sid = sid;
      return this;
    }

    public Builder setMemo(String memo) {
      this.memo = memo;
      return this;
    }

    public Builder setHeadimg(String headimg) {
      this.headimg = headimg;
      return this;
    }

    public Builder setType(Long type) {
      this.type = type;
      return this;
    }

    public Builder setInfoUrl(String infoUrl) {
      this.infoUrl = infoUrl;
      return this;
    }

    @Override
    public COfficialInfo build() {
      return new COfficialInfo(uid, sid, memo, headimg, type, infoUrl, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_COfficialInfo extends ProtoAdapter<COfficialInfo> {
    ProtoAdapter_COfficialInfo() {
      super(FieldEncoding.LENGTH_DELIMITED, COfficialInfo.class);
    }

    @Override
    public int encodedSize(COfficialInfo value) {
      // Must stay in step with encode. Example: sid "ab" costs 1 tag byte (key 18), 1 length byte
      // and 2 UTF-8 bytes, 4 in all; a string's length is its UTF-8 byte count, not its char
      // count.
      return (value.uid != null ? ProtoAdapter.UINT64.encodedSizeWithTag(1, value.uid) : 0)
          + (value.sid != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.sid) : 0)
          + (value.memo != null ? ProtoAdapter.STRING.encodedSizeWithTag(3, value.memo) : 0)
          + (value.headimg != null ? ProtoAdapter.STRING.encodedSizeWithTag(4, value.headimg) : 0)
          + (value.type != null ? ProtoAdapter.UINT64.encodedSizeWithTag(5, value.type) : 0)
          + (value.info_url != null ? ProtoAdapter.STRING.encodedSizeWithTag(6, value.info_url) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, COfficialInfo value) throws IOException {
      // Fields are written in ascending tag order, nulls skipped, then the raw unknown-field
      // bytes; decode accepts the tags in any order.
      if (value.uid != null) ProtoAdapter.UINT64.encodeWithTag(writer, 1, value.uid);
      if (value.sid != null) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.sid);
      if (value.memo != null) ProtoAdapter.STRING.encodeWithTag(writer, 3, value.memo);
      if (value.headimg != null) ProtoAdapter.STRING.encodeWithTag(writer, 4, value.headimg);
      if (value.type != null) ProtoAdapter.UINT64.encodeWithTag(writer, 5, value.type);
      if (value.info_url != null) ProtoAdapter.STRING.encodeWithTag(writer, 6, value.info_url);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public COfficialInfo decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // The token from beginMessage must be handed back to endMessage once nextTag reports -1,
      // closing this message's bytes before build runs.
      final long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // If a tag repeats, the setter overwrites the earlier value and the last one read is
          // kept.
          case 1: builder.setUid(ProtoAdapter.UINT64.decode(reader)); break;
          case 2: builder.setSid(ProtoAdapter.STRING.decode(reader)); break;
          case 3: builder.setMemo(ProtoAdapter.STRING.decode(reader)); break;
          case 4: builder.setHeadimg(ProtoAdapter.STRING.decode(reader)); break;
          case 5: builder.setType(ProtoAdapter.UINT64.decode(reader)); break;
          case 6: builder.setInfoUrl(ProtoAdapter.STRING.decode(reader)); break;
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            // An unrecognized tag is read with the raw adapter for its peeked encoding and kept,
            // so a field this class does not declare survives decode and re-encode.
            builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
          }
        }
      }
      reader.endMessage(token);
      return builder.build();
    }
  }
}
