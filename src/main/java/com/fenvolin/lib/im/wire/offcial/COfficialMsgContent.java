/*
 * Holds one official-message record as an immutable Wire protobuf message with thirteen optional
 * fields on tags 1 to 13, plus any unrecognised fields kept as raw bytes. On decode, the nested
 * adapter reads tags into a ContentBuilder and then builds the message. On encode, it writes the
 * fields in tag order and then the raw bytes. newBuilder goes the other way, copying a message
 * into a mutable builder so a changed copy can be built. A null field means the tag is absent:
 * encode skips it, encodedSize counts zero for it and toString leaves it out. Equality and the
 * cached hash cover every field and the unknown bytes.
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

public final class COfficialMsgContent extends Message<COfficialMsgContent, COfficialMsgContent.ContentBuilder> {
    private static final long serialVersionUID = 0L;
    /**
     * Shared codec instance. Both constructors hand it to Message, so serialising any instance
     * goes through ContentAdapter.
     */
    public static final ProtoAdapter<COfficialMsgContent> ADAPTER = new ContentAdapter();
    /**
     * Proto default values, one per field. decode never writes them into a message: a tag missing
     * from the input leaves its field null. A reader that wants zero or the empty string for an
     * absent field has to read these constants itself.
     */
    public static final Integer DEFAULT_FROM_SOURCE_TYPE = 0;
    public static final Integer DEFAULT_TO_SOURCE_TYPE = 0;
    public static final Long DEFAULT_FROM_UID = 0L;
    public static final Long DEFAULT_TIME = 0L;
    public static final Long DEFAULT_MSGID = 0L;
    public static final Integer DEFAULT_MSG_TYPE = 0;
    public static final Integer DEFAULT_MSG_MEDIA_TYPE = 0;
    public static final String DEFAULT_MSG_DATA = "";
    public static final String DEFAULT_DETAIL = "";
    public static final String DEFAULT_USER_DATA = "";
    public static final Long DEFAULT_SERV_MSGID = 0L;
    public static final String DEFAULT_ABSTRACT_ = "";
    public static final Integer DEFAULT_NOTIFY_TYPE = 0;
    /**
     * Wire reads proto uint32 into a Java Integer, so a wire value above 2147483647 comes back
     * negative. The tag number here has to match both the case in ContentAdapter.decode and the
     * tag passed in encode and encodedSize.
     */
    @WireField(
        adapter = "com.squareup.wire.ProtoAdapter#UINT32",
        tag = 1
    )
    public final Integer from_source_type;
    @WireField(
        adapter = "com.squareup.wire.ProtoAdapter#UINT32",
        tag = 2
    )
    public final Integer to_source_type;
    /**
     * uint64 is held in a Long, so a wire value above Long.MAX_VALUE comes back negative.
     */
    @WireField(
        adapter = "com.squareup.wire.ProtoAdapter#UINT64",
        tag = 3
    )
    public final Long from_uid;
    @WireField(
        adapter = "com.squareup.wire.ProtoAdapter#UINT64",
        tag = 4
    )
    public final Long time;
    @WireField(
        adapter = "com.squareup.wire.ProtoAdapter#UINT64",
        tag = 5
    )
    public final Long msgid;
    @WireField(
        adapter = "com.squareup.wire.ProtoAdapter#UINT32",
        tag = 6
    )
    public final Integer msg_type;
    @WireField(
        adapter = "com.squareup.wire.ProtoAdapter#UINT32",
        tag = 7
    )
    public final Integer msg_media_type;
    @WireField(
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        tag = 8
    )
    public final String msg_data;
    @WireField(
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        tag = 9
    )
    public final String detail;
    @WireField(
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        tag = 10
    )
    public final String user_data;
    @WireField(
        adapter = "com.squareup.wire.ProtoAdapter#UINT64",
        tag = 11
    )
    public final Long serv_msgid;
    /**
     * The trailing underscore is only in the Java name; toString prints this field as "abstract",
     * and the builder calls it abstractText.
     */
    @WireField(
        adapter = "com.squareup.wire.ProtoAdapter#STRING",
        tag = 12
    )
    public final String abstract_;
    @WireField(
        adapter = "com.squareup.wire.ProtoAdapter#UINT32",
        tag = 13
    )
    public final Integer notify_type;

    public COfficialMsgContent(Integer from_source_type, Integer to_source_type, Long from_uid, Long time, Long msgid, Integer msg_type, Integer msg_media_type, String msg_data, String detail, String user_data, Long serv_msgid, String abstract_, Integer notify_type) {
        // Builds a message with no unrecognised tags, the case for messages created in code rather
        // than decoded.
        this(from_source_type, to_source_type, from_uid, time, msgid, msg_type, msg_media_type, msg_data, detail, user_data, serv_msgid, abstract_, notify_type, ByteString.EMPTY);
    }

    public COfficialMsgContent(Integer from_source_type, Integer to_source_type, Long from_uid, Long time, Long msgid, Integer msg_type, Integer msg_media_type, String msg_data, String detail, String user_data, Long serv_msgid, String abstract_, Integer notify_type, ByteString unknownFields) {
        // Message keeps the adapter and the unknown bytes. The fields below are stored without
        // checks, so any of them may be null.
        super(ADAPTER, unknownFields);
        this.from_source_type = from_source_type;
        this.to_source_type = to_source_type;
        this.from_uid = from_uid;
        this.time = time;
        this.msgid = msgid;
        this.msg_type = msg_type;
        this.msg_media_type = msg_media_type;
        this.msg_data = msg_data;
        this.detail = detail;
        this.user_data = user_data;
        this.serv_msgid = serv_msgid;
        this.abstract_ = abstract_;
        this.notify_type = notify_type;
    }

    @Override
    public COfficialMsgContent.ContentBuilder newBuilder() {
        // Copies every field into a fresh builder. Editing the builder never touches this message,
        // whose fields are final.
        ContentBuilder builder = new ContentBuilder();
        builder.fromSourceType = from_source_type;
        builder.toSourceType = to_source_type;
        builder.fromUid = from_uid;
        builder.time = time;
        builder.msgid = msgid;
        builder.msgType = msg_type;
        builder.msgMediaType = msg_media_type;
        builder.msgData = msg_data;
        builder.detail = detail;
        builder.userData = user_data;
        builder.servMsgid = serv_msgid;
        builder.abstractText = abstract_;
        builder.notifyType = notify_type;
        // Carries unrecognised tags over, so building from this builder and re-encoding keeps the
        // bytes that came in.
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if(other == this) {
            return true;
        } else if(!(other instanceof COfficialMsgContent)) {
            return false;
        } else {
            COfficialMsgContent o = (COfficialMsgContent)other;
            // Compares the unknown bytes first, so two messages with identical known fields but
            // different unrecognised tags are unequal. Internal.equals treats two nulls as equal.
            return Internal.equals(this.unknownFields(), o.unknownFields()) && Internal.equals(this.from_source_type, o.from_source_type)
                    && Internal.equals(this.to_source_type, o.to_source_type) && Internal.equals(this.from_uid, o.from_uid) && Internal.equals(this.time, o.time)
                    && Internal.equals(this.msgid, o.msgid) && Internal.equals(this.msg_type, o.msg_type) && Internal.equals(this.msg_media_type, o.msg_media_type)
                    && Internal.equals(this.msg_data, o.msg_data) && Internal.equals(this.detail, o.detail) && Internal.equals(this.user_data, o.user_data)
                    && Internal.equals(this.serv_msgid, o.serv_msgid) && Internal.equals(this.abstract_, o.abstract_) && Internal.equals(this.notify_type, o.notify_type);
        }
    }

    @Override
    public int hashCode() {
        // The hashCode field inherited from Message caches the result, and 0 means not yet
        // computed. If a hash really works out to 0, it is recomputed on each call.
        int result = this.hashCode;
        if(result == 0) {
            result = this.unknownFields().hashCode();
            // Each step multiplies the running value by 37 and adds the next field's hash, or 0
            // for null. For example, with unknown-bytes hash h and only from_source_type = 5 set,
            // this step gives h*37+5. Each of the twelve null fields after it then multiplies by
            // 37 again.
            result = result * 37 + (this.from_source_type != null?this.from_source_type.hashCode():0);
            result = result * 37 + (this.to_source_type != null?this.to_source_type.hashCode():0);
            result = result * 37 + (this.from_uid != null?this.from_uid.hashCode():0);
            result = result * 37 + (this.time != null?this.time.hashCode():0);
            result = result * 37 + (this.msgid != null?this.msgid.hashCode():0);
            result = result * 37 + (this.msg_type != null?this.msg_type.hashCode():0);
            result = result * 37 + (this.msg_media_type != null?this.msg_media_type.hashCode():0);
            result = result * 37 + (this.msg_data != null?this.msg_data.hashCode():0);
            result = result * 37 + (this.detail != null?this.detail.hashCode():0);
            result = result * 37 + (this.user_data != null?this.user_data.hashCode():0);
            result = result * 37 + (this.serv_msgid != null?this.serv_msgid.hashCode():0);
            result = result * 37 + (this.abstract_ != null?this.abstract_.hashCode():0);
            result = result * 37 + (this.notify_type != null?this.notify_type.hashCode():0);
            // A plain write with no locking. Threads that race here compute the same value, so
            // either write is fine.
            this.hashCode = result;
        }

        return result;
    }

    @Override
    public String toString() {
        // Each present field is appended with a leading ", ", so the first two characters are
        // always a separator that the return line strips.
        StringBuilder builder = new StringBuilder();
        if(this.from_source_type != null) {
            builder.append(", from_source_type=").append(this.from_source_type);
        }

        if(this.to_source_type != null) {
            builder.append(", to_source_type=").append(this.to_source_type);
        }

        if(this.from_uid != null) {
            builder.append(", from_uid=").append(this.from_uid);
        }

        if(this.time != null) {
            builder.append(", time=").append(this.time);
        }

        if(this.msgid != null) {
            builder.append(", msgid=").append(this.msgid);
        }

        if(this.msg_type != null) {
            builder.append(", msg_type=").append(this.msg_type);
        }

        if(this.msg_media_type != null) {
            builder.append(", msg_media_type=").append(this.msg_media_type);
        }

        if(this.msg_data != null) {
            builder.append(", msg_data=").append(this.msg_data);
        }

        if(this.detail != null) {
            builder.append(", detail=").append(this.detail);
        }

        if(this.user_data != null) {
            builder.append(", user_data=").append(this.user_data);
        }

        if(this.serv_msgid != null) {
            builder.append(", serv_msgid=").append(this.serv_msgid);
        }

        if(this.abstract_ != null) {
            builder.append(", abstract=").append(this.abstract_);
        }

        if(this.notify_type != null) {
            builder.append(", notify_type=").append(this.notify_type);
        }

        // Swaps the first ", " for the class name and brace. With every field null the builder is
        // empty; StringBuilder.replace clamps the end index to the length, and the result is
        // "COfficialMsgContent{}".
        return builder.replace(0, 2, "COfficialMsgContent{").append('}').toString();
    }

    private static final class ContentAdapter extends ProtoAdapter<COfficialMsgContent> {
        ContentAdapter() {
            // LENGTH_DELIMITED means a nested instance is written as a length prefix followed by
            // encode's bytes.
            super(FieldEncoding.LENGTH_DELIMITED, COfficialMsgContent.class);
        }

        @Override
        public int encodedSize(COfficialMsgContent value) {
            // Must equal exactly the number of bytes encode writes, because Wire uses it to write
            // the length prefix. A field added to encode but not here would corrupt the framing.
            // Null fields count 0, matching encode skipping them, and the unknown bytes count
            // their raw size.
            return (value.from_source_type != null?ProtoAdapter.UINT32.encodedSizeWithTag(1, value.from_source_type):0) + (value.to_source_type != null?ProtoAdapter.UINT32.encodedSizeWithTag(2, value.to_source_type):0) + (value.from_uid != null?ProtoAdapter.UINT64.encodedSizeWithTag(3, value.from_uid):0) + (value.time != null?ProtoAdapter.UINT64.encodedSizeWithTag(4, value.time):0) + (value.msgid != null?ProtoAdapter.UINT64.encodedSizeWithTag(5, value.msgid):0) + (value.msg_type != null?ProtoAdapter.UINT32.encodedSizeWithTag(6, value.msg_type):0) + (value.msg_media_type != null?ProtoAdapter.UINT32.encodedSizeWithTag(7, value.msg_media_type):0) + (value.msg_data != null?ProtoAdapter.STRING.encodedSizeWithTag(8, value.msg_data):0) + (value.detail != null?ProtoAdapter.STRING.encodedSizeWithTag(9, value.detail):0) + (value.user_data != null?ProtoAdapter.STRING.encodedSizeWithTag(10, value.user_data):0) + (value.serv_msgid != null?ProtoAdapter.UINT64.encodedSizeWithTag(11, value.serv_msgid):0) + (value.abstract_ != null?ProtoAdapter.STRING.encodedSizeWithTag(12, value.abstract_):0) + (value.notify_type != null?ProtoAdapter.UINT32.encodedSizeWithTag(13, value.notify_type):0) + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, COfficialMsgContent value) throws IOException {
            // Fields go out in ascending tag order, each only when non-null, so an absent field
            // costs no bytes.
            if(value.from_source_type != null) {
                ProtoAdapter.UINT32.encodeWithTag(writer, 1, value.from_source_type);
            }

            if(value.to_source_type != null) {
                ProtoAdapter.UINT32.encodeWithTag(writer, 2, value.to_source_type);
            }

            if(value.from_uid != null) {
                ProtoAdapter.UINT64.encodeWithTag(writer, 3, value.from_uid);
            }

            if(value.time != null) {
                ProtoAdapter.UINT64.encodeWithTag(writer, 4, value.time);
            }

            if(value.msgid != null) {
                ProtoAdapter.UINT64.encodeWithTag(writer, 5, value.msgid);
            }

            if(value.msg_type != null) {
                ProtoAdapter.UINT32.encodeWithTag(writer, 6, value.msg_type);
            }

            if(value.msg_media_type != null) {
                ProtoAdapter.UINT32.encodeWithTag(writer, 7, value.msg_media_type);
            }

            if(value.msg_data != null) {
                ProtoAdapter.STRING.encodeWithTag(writer, 8, value.msg_data);
            }

            if(value.detail != null) {
                ProtoAdapter.STRING.encodeWithTag(writer, 9, value.detail);
            }

            if(value.user_data != null) {
                ProtoAdapter.STRING.encodeWithTag(writer, 10, value.user_data);
            }

            if(value.serv_msgid != null) {
                ProtoAdapter.UINT64.encodeWithTag(writer, 11, value.serv_msgid);
            }

            if(value.abstract_ != null) {
                ProtoAdapter.STRING.encodeWithTag(writer, 12, value.abstract_);
            }

            if(value.notify_type != null) {
                ProtoAdapter.UINT32.encodeWithTag(writer, 13, value.notify_type);
            }

            // Unrecognised tags collected by decode are written back verbatim after the known
            // fields, so they survive a decode and encode round trip.
            writer.writeBytes(value.unknownFields());
        }

        @Override
        public COfficialMsgContent decode(ProtoReader reader) throws IOException {
            COfficialMsgContent.ContentBuilder builder = new COfficialMsgContent.ContentBuilder();
            // The token marks this message's bounds in the reader. endMessage checks it when the
            // tags run out.
            long token = reader.beginMessage();

            while(true) {
                int tag = reader.nextTag();
                // nextTag returns -1 at the end of this message's bytes. Only then is the builder
                // turned into a message.
                if(tag == -1L) {
                    reader.endMessage(token);
                    return builder.buildContent();
                }

                switch(tag) {
                    case 1:
                        // Each setter overwrites, so if a tag appears twice in the input the last
                        // value wins.
                        builder.setFromSourceType(ProtoAdapter.UINT32.decode(reader));
                        break;
                    case 2:
                        builder.setToSourceType(ProtoAdapter.UINT32.decode(reader));
                        break;
                    case 3:
                        builder.setFromUid(ProtoAdapter.UINT64.decode(reader));
                        break;
                    case 4:
                        builder.setTime(ProtoAdapter.UINT64.decode(reader));
                        break;
                    case 5:
                        builder.setMsgid(ProtoAdapter.UINT64.decode(reader));
                        break;
                    case 6:
                        builder.setMsgType(ProtoAdapter.UINT32.decode(reader));
                        break;
                    case 7:
                        builder.setMsgMediaType(ProtoAdapter.UINT32.decode(reader));
                        break;
                    case 8:
                        builder.setMsgData(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 9:
                        builder.setDetail(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 10:
                        builder.setUserData(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 11:
                        builder.setServMsgid(ProtoAdapter.UINT64.decode(reader));
                        break;
                    case 12:
                        builder.setAbstractText(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 13:
                        builder.setNotifyType(ProtoAdapter.UINT32.decode(reader));
                        break;
                    default:
                        // Tags 14 and up, or any other tag not listed, are read in their own wire
                        // encoding and stored raw in the builder. Unknown input does not fail here
                        // but is kept for re-encoding.
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                }
            }
        }
    }

    /**
     * Mutable counterpart of the message. Its public fields may be set directly or through the
     * chained setters, and building copies them into a new immutable message.
     */
    public static final class ContentBuilder extends Message.Builder<COfficialMsgContent, COfficialMsgContent.ContentBuilder> {
        public Integer fromSourceType;
        public Integer toSourceType;
        public Long fromUid;
        public Long time;
        public Long msgid;
        public Integer msgType;
        public Integer msgMediaType;
        public String msgData;
        public String detail;
        public String userData;
        public Long servMsgid;
        public String abstractText;
        public Integer notifyType;

        public ContentBuilder() {
        }

        @Override
        public COfficialMsgContent build() {
            // The Message.Builder entry point; it behaves the same as buildContent.
            return buildContent();
        }

        public COfficialMsgContent.ContentBuilder setFromSourceType(Integer fromSourceType) {
            this.fromSourceType = fromSourceType;
            return this;
        }

        public COfficialMsgContent.ContentBuilder setToSourceType(Integer toSourceType) {
            this.toSourceType = toSourceType;
            return this;
        }

        public COfficialMsgContent.ContentBuilder setFromUid(Long fromUid) {
            this.fromUid = fromUid;
            return this;
        }

        public COfficialMsgContent.ContentBuilder setTime(Long time) {
            this.time = time;
            return this;
        }

        public COfficialMsgContent.ContentBuilder setMsgid(Long msgid) {
            this.msgid = msgid;
            return this;
        }

        public COfficialMsgContent.ContentBuilder setMsgType(Integer msgType) {
            this.msgType = msgType;
            return this;
        }

        public COfficialMsgContent.ContentBuilder setMsgMediaType(Integer msgMediaType) {
            this.msgMediaType = msgMediaType;
            return this;
        }

        public COfficialMsgContent.ContentBuilder setMsgData(String msgData) {
            this.msgData = msgData;
            return this;
        }

        public COfficialMsgContent.ContentBuilder setDetail(String detail) {
            this.detail = detail;
            return this;
        }

        public COfficialMsgContent.ContentBuilder setUserData(String userData) {
            this.userData = userData;
            return this;
        }

        public COfficialMsgContent.ContentBuilder setServMsgid(Long servMsgid) {
            this.servMsgid = servMsgid;
            return this;
        }

        public COfficialMsgContent.ContentBuilder setAbstractText(String abstractText) {
            this.abstractText = abstractText;
            return this;
        }

        public COfficialMsgContent.ContentBuilder setNotifyType(Integer notifyType) {
            this.notifyType = notifyType;
            return this;
        }

        /**
         * Performs no validation: null fields stay null in the message, and buildUnknownFields
         * packs any unrecognised tags added by decode or newBuilder.
         */
        public COfficialMsgContent buildContent() {
            return new COfficialMsgContent(this.fromSourceType, this.toSourceType, this.fromUid, this.time, this.msgid, this.msgType, this.msgMediaType, this.msgData, this.detail, this.userData, this.servMsgid, this.abstractText, this.notifyType, this.buildUnknownFields());
        }
    }
}
