/*
 * Describes a send request carrying two uint64 ids (tags 1 and 2), a uint32 notifyType (tag 3) and
 * a repeated string list (tag 4). Decoding runs tag by tag through ADAPTER into SendMsgReqBuilder,
 * where scalar tags overwrite and tag 4 appends to the builder's list; build then hands the values
 * and the collected unknown bytes to the constructor. Encoding writes present fields in ascending
 * tag order and then the unknown bytes, and encodedSize has to add up the same pieces. newBuilder,
 * equals, hashCode and toString walk the same four fields plus the unknown fields, so a new field
 * has to be added to each of them.
 */
package com.fenvolin.lib.im.wire.offcial;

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

public final class COfficialSendMsgReq extends Message<COfficialSendMsgReq, COfficialSendMsgReq.SendMsgReqBuilder> {
    public static final ProtoAdapter<COfficialSendMsgReq> ADAPTER = new SendMsgReqAdapter();
    public static final Long DEFAULT_UID = 0L;
    public static final Long DEFAULT_MSGID = 0L;
    /**
     * Like the other DEFAULT_ constants, this is not applied by build; unset scalars stay null and
     * are left out of encoding.
     */
    public static final Integer DEFAULT_NOTIFYTYPE = 0;
    private static final long serialVersionUID = 0L;
    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#UINT64",
            tag = 1
    )
    public final Long uid;
    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#UINT64",
            tag = 2
    )
    public final Long msgId;
    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#UINT32",
            tag = 3
    )
    public final Integer notifyType;
    @WireField(
            adapter = "com.squareup.wire.ProtoAdapter#STRING",
            label = WireField.Label.REPEATED,
            tag = 4
    )
    public final List<String> list;

    public COfficialSendMsgReq(Long uid, Long msgId, Integer notifyType, List<String> list) {
        this(uid, msgId, notifyType, list, ByteString.EMPTY);
    }

    public COfficialSendMsgReq(Long uid, Long msgId, Integer notifyType, List<String> list, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.uid = uid;
        this.msgId = msgId;
        this.notifyType = notifyType;
        // The list reaches this field only through Internal.immutableCopyOf; newBuilder passes it
        // back through Internal.copyOf.
        this.list = Internal.immutableCopyOf("list", list);
    }

    @Override
    public COfficialSendMsgReq.SendMsgReqBuilder newBuilder() {
        COfficialSendMsgReq.SendMsgReqBuilder builder = new COfficialSendMsgReq.SendMsgReqBuilder();
        builder.uid = this.uid;
        builder.msgId = this.msgId;
        builder.notifyType = this.notifyType;
        builder.list = Internal.copyOf("list", this.list);
        builder.addUnknownFields(this.unknownFields());
        return builder;
    }

    @Override
    public boolean equals(Object other) {
        if(other == this) {
            return true;
        } else if(!(other instanceof COfficialSendMsgReq)) {
            return false;
        } else {
            COfficialSendMsgReq o = (COfficialSendMsgReq)other;
            // The lists are compared with List.equals, so element order and duplicates both affect
            // equality.
            return Internal.equals(this.unknownFields(), o.unknownFields()) && Internal.equals(this.uid, o.uid) && Internal.equals(this.msgId, o.msgId) && Internal.equals(this.notifyType, o.notifyType) && Internal.equals(this.list, o.list);
        }
    }

    @Override
    public int hashCode() {
        int result = this.hashCode;
        if(result == 0) {
            result = this.unknownFields().hashCode();
            result = result * 37 + (this.uid != null?this.uid.hashCode():0);
            result = result * 37 + (this.msgId != null?this.msgId.hashCode():0);
            result = result * 37 + (this.notifyType != null?this.notifyType.hashCode():0);
            // A null list contributes 1 where a null scalar contributes 0.
            result = result * 37 + (this.list != null?this.list.hashCode():1);
            this.hashCode = result;
        }

        return result;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if(this.uid != null) {
            builder.append(", uid=").append(this.uid);
        }

        if(this.msgId != null) {
            builder.append(", msgId=").append(this.msgId);
        }

        if(this.notifyType != null) {
            builder.append(", notifyType=").append(this.notifyType);
        }

        if(this.list != null) {
            builder.append(", list=").append(this.list);
        }

        // For uid=1 and list ["a", "b"], the buffer holds ", uid=1, list=[a, b]" and the result is
        // "COfficialSendMsgReq{uid=1, list=[a, b]}"; an empty list still prints as "list=[]"
        // because only null is skipped.
        return builder.replace(0, 2, "COfficialSendMsgReq{").append('}').toString();
    }

    private static final class SendMsgReqAdapter extends ProtoAdapter<COfficialSendMsgReq> {
        SendMsgReqAdapter() {
            super(FieldEncoding.LENGTH_DELIMITED, COfficialSendMsgReq.class);
        }

        @Override
        public int encodedSize(COfficialSendMsgReq value) {
            // The repeated adapter sums one record per element. For example, list ["hi", "abc"]
            // costs a tag byte, a length byte and the UTF-8 bytes for each entry: 1+1+2 plus 1+1+3
            // = 9, and an empty list adds 0.
            return (value.uid != null?ProtoAdapter.UINT64.encodedSizeWithTag(1, value.uid):0) + (value.msgId != null?ProtoAdapter.UINT64.encodedSizeWithTag(2, value.msgId):0) + (value.notifyType != null?ProtoAdapter.UINT32.encodedSizeWithTag(3, value.notifyType):0) + ProtoAdapter.STRING.asRepeated().encodedSizeWithTag(4, value.list) + value.unknownFields().size();
        }

        @Override
        public void encode(ProtoWriter writer, COfficialSendMsgReq value) throws IOException {
            if(value.uid != null) {
                ProtoAdapter.UINT64.encodeWithTag(writer, 1, value.uid);
            }

            if(value.msgId != null) {
                ProtoAdapter.UINT64.encodeWithTag(writer, 2, value.msgId);
            }

            if(value.notifyType != null) {
                ProtoAdapter.UINT32.encodeWithTag(writer, 3, value.notifyType);
            }

            if(value.list != null) {
                // Each element goes out as a separate tag 4 record, matching how decode adds one
                // entry per tag 4 it meets.
                ProtoAdapter.STRING.asRepeated().encodeWithTag(writer, 4, value.list);
            }

            writer.writeBytes(value.unknownFields());
        }

        @Override
        public COfficialSendMsgReq decode(ProtoReader reader) throws IOException {
            COfficialSendMsgReq.SendMsgReqBuilder builder = new COfficialSendMsgReq.SendMsgReqBuilder();
            long token = reader.beginMessage();

            while(true) {
                int tag = reader.nextTag();
                if(tag == -1) {
                    reader.endMessage(token);
                    return builder.build();
                }

                // Tags 1 to 3 replace any earlier value for the same tag, while tag 4 accumulates.
                switch(tag) {
                    case 1:
                        builder.uid(ProtoAdapter.UINT64.decode(reader));
                        break;
                    case 2:
                        builder.msgId(ProtoAdapter.UINT64.decode(reader));
                        break;
                    case 3:
                        builder.notifyType(ProtoAdapter.UINT32.decode(reader));
                        break;
                    case 4:
                        // The builder has no list setter, so entries are appended to builder.list
                        // directly, keeping wire order; this depends on the list being created
                        // when the builder is constructed.
                        builder.list.add(ProtoAdapter.STRING.decode(reader));
                        break;
                    default:
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                }
            }
        }
    }

    public static final class SendMsgReqBuilder extends Message.Builder<COfficialSendMsgReq, COfficialSendMsgReq.SendMsgReqBuilder> {
        public Long uid;
        public Long msgId;
        public Integer notifyType;
        /**
         * The list starts as Internal.newMutableList, so decode can append without a null check;
         * callers fill it by mutating or assigning this field.
         */
        public List<String> list = Internal.newMutableList();

        public SendMsgReqBuilder() {
        }

        public COfficialSendMsgReq.SendMsgReqBuilder uid(Long uid) {
            this.uid = uid;
            return this;
        }

        public COfficialSendMsgReq.SendMsgReqBuilder msgId(Long msgId) {
            this.msgId = msgId;
            return this;
        }

        public COfficialSendMsgReq.SendMsgReqBuilder notifyType(Integer notifyType) {
            this.notifyType = notifyType;
            return this;
        }

        @Override
        public COfficialSendMsgReq build() {
            // The builder's current list and its collected unknown fields are handed to the
            // constructor together with the three scalars.
            return new COfficialSendMsgReq(this.uid, this.msgId, this.notifyType, this.list, this.buildUnknownFields());
        }
    }
}
