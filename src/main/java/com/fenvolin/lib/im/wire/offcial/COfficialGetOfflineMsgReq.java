/*
 * Defines the immutable request message with three optional unsigned integers: uid and start_id as
 * uint64 on tags 1 and 2, and limit as uint32 on tag 3. Callers fill a Builder and call build, or
 * take an existing request through newBuilder to derive a changed one; the nested adapter turns
 * instances into wire bytes and back, routing decoded values through the same Builder setters.
 * Unrecognized tags are kept as unknown fields and written after the known ones, so they survive
 * decode and re-encode.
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

public final class COfficialGetOfflineMsgReq extends Message<COfficialGetOfflineMsgReq, COfficialGetOfflineMsgReq.Builder> {
  public static final ProtoAdapter<COfficialGetOfflineMsgReq> ADAPTER = new ProtoAdapter_COfficialGetOfflineMsgReq();

  private static final long serialVersionUID = 0L;

  /**
   * These defaults are not applied by build or decode; an absent field stays null, so code reading
   * uid, start_id or limit must handle null itself.
   */
  public static final Long DEFAULT_UID = 0L;

  public static final Long DEFAULT_START_ID = 0L;

  public static final Integer DEFAULT_LIMIT = 0;

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#UINT64"
  )
  public final Long uid;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#UINT64"
  )
  public final Long start_id;

  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#UINT32"
  )
  public final Integer limit;

  public COfficialGetOfflineMsgReq(Long uid, Long start_id, Integer limit) {
    this(uid, start_id, limit, ByteString.EMPTY);
  }

  /**
   * Each value is stored as given, null included; unknownFields holds tags a decoder did not
   * recognize.
   */
  public COfficialGetOfflineMsgReq(Long uid, Long start_id, Integer limit, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.uid = uid;
    this.start_id = start_id;
    this.limit = limit;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.uid = uid;
    // The builder names this field startId rather than start_id; build maps it back to the
    // start_id constructor argument.
    builder.startId = start_id;
    builder.limit = limit;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof COfficialGetOfflineMsgReq)) return false;
    COfficialGetOfflineMsgReq o = (COfficialGetOfflineMsgReq) other;
    return Internal.equals(unknownFields(), o.unknownFields())
        && Internal.equals(uid, o.uid)
        && Internal.equals(start_id, o.start_id)
        && Internal.equals(limit, o.limit);
  }

  @Override
  public int hashCode() {
    // Hash is cached in the inherited hashCode field, with 0 meaning not yet computed; each field
    // adds result*37 plus its own hash, a null field counting as 0.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (uid != null ? uid.hashCode() : 0);
      result = result * 37 + (start_id != null ? start_id.hashCode() : 0);
      result = result * 37 + (limit != null ? limit.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (uid != null) builder.append(", uid=").append(uid);
    if (start_id != null) builder.append(", start_id=").append(start_id);
    if (limit != null) builder.append(", limit=").append(limit);
    // Each present field adds a ", name=value" piece; replace swaps the first ", " for the class
    // name and brace, so uid=5 alone gives COfficialGetOfflineMsgReq{uid=5} and no fields gives
    // COfficialGetOfflineMsgReq{}.
    return builder.replace(0, 2, "COfficialGetOfflineMsgReq{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<COfficialGetOfflineMsgReq, Builder> {
    public Long uid;

    public Long startId;

    public Integer limit;

    public Builder() {
    }

    public Builder setUid(Long uid) {
      this.uid = uid;
      return this;
    }

    public Builder setStartId(Long startId) {
      this.startId = startId;
      return this;
    }

    public Builder setLimit(Integer limit) {
      this.limit = limit;
      return this;
    }

    @Override
    public COfficialGetOfflineMsgReq build() {
      return new COfficialGetOfflineMsgReq(uid, startId, limit, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_COfficialGetOfflineMsgReq extends ProtoAdapter<COfficialGetOfflineMsgReq> {
    ProtoAdapter_COfficialGetOfflineMsgReq() {
      super(FieldEncoding.LENGTH_DELIMITED, COfficialGetOfflineMsgReq.class);
    }

    @Override
    public int encodedSize(COfficialGetOfflineMsgReq value) {
      // Must mirror encode field by field. Example: uid=5 costs 1 tag byte (key 8) plus 1 varint
      // byte, 2 in all; limit=300 costs 1 tag byte plus 2 varint bytes, 3 in all, because 300
      // exceeds 127.
      return (value.uid != null ? ProtoAdapter.UINT64.encodedSizeWithTag(1, value.uid) : 0)
          + (value.start_id != null ? ProtoAdapter.UINT64.encodedSizeWithTag(2, value.start_id) : 0)
          + (value.limit != null ? ProtoAdapter.UINT32.encodedSizeWithTag(3, value.limit) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, COfficialGetOfflineMsgReq value) throws IOException {
      if (value.uid != null) ProtoAdapter.UINT64.encodeWithTag(writer, 1, value.uid);
      if (value.start_id != null) ProtoAdapter.UINT64.encodeWithTag(writer, 2, value.start_id);
      if (value.limit != null) ProtoAdapter.UINT32.encodeWithTag(writer, 3, value.limit);
      // Unknown fields go last, as raw bytes that already carry their own tags.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public COfficialGetOfflineMsgReq decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // beginMessage and endMessage bracket the loop: nextTag returns -1 at the end of this
      // message's bytes, and endMessage must then receive the same token.
      final long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // If a tag appears more than once, the setter overwrites the earlier value, so the last
          // occurrence wins.
          case 1: builder.setUid(ProtoAdapter.UINT64.decode(reader)); break;
          case 2: builder.setStartId(ProtoAdapter.UINT64.decode(reader)); break;
          case 3: builder.setLimit(ProtoAdapter.UINT32.decode(reader)); break;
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
