/*
 * Turns an IMMessage into a send packet. The constructor picks the header command, scope and
 * sub-command from the message's chat type, and getBytes encodes the message as a protobuf payload
 * before passing framing to Packet. Chat type 0 encodes a CMsgPBContent addressed to a user, chat
 * type 1 a CGroupMsgContent addressed to a group, and any other value a reduced CMsgPBContent.
 * Only a reference to the message is kept and its fields are read when getBytes runs, so later
 * changes to the message show up in the encoded bytes.
 */
package com.fenvolin.lib.im.packet;

import com.fenvolin.lib.im.IMHelper;
import com.fenvolin.lib.im.IMMessage;
import com.fenvolin.lib.im.util.IMUtils;
import com.fenvolin.lib.im.wire.group.CGroupMsgContent;
import com.fenvolin.lib.im.wire.msg.CMsgPBContent;

import okio.ByteString;

public class ChatMessagePacket extends Packet {

    private IMMessage message;

    /**
     * The header command is CMD_ID_2 and the connect status 0x02 (the same value as
     * HeaderConstants.STATUS_OFFLINE) for every chat type. For a chat type other than 0 or 1,
     * neither scope nor sub-command is assigned here.
     */
    public ChatMessagePacket(IMMessage message) {
        this.message = message;

        this.mCmdOfCsHeader = PacketConstants.CsCmd.CMD_ID_2;
        this.mConnectStatus = 0x02;

        // 0: 单聊, 1: 群聊
        if(message.mChatType == 0) {
            this.mCmdOfPBHeader = PacketConstants.ScopeName.MSG;
        } else if(message.mChatType == 1){
            this.mCmdOfPBHeader = PacketConstants.ScopeName.GROUP;
        }

        this.mPacketType = message.getMediaType();

        if(message.mChatType == 0) {
            this.mSubCmd = PacketConstants.CmdName.SEND;
        } else if(message.mChatType == 1) {
            this.mSubCmd = PacketConstants.CmdName.MSG_SEND;
        }
    }

    @Override
    public byte[] getBytes() {
        // mContent is rebuilt on every call, so it reflects the message's current fields and is
        // set before Packet.getBytes runs.
        if(message.mChatType == 0) {
            mContent = buildSingleChatContent();
        } else if(message.mChatType == 1) {
            mContent = buildGroupChatContent();
        } else {
            mContent = buildDefaultContent();
        }
        return super.getBytes();
    }

    private ByteString buildSingleChatContent() {
        CMsgPBContent.Builder builder = new CMsgPBContent.Builder();
        //from们
        builder.from_uid(message.mFromContact.mId);
        // A message time of 0 counts as unset and is replaced with the current wall-clock time in
        // milliseconds; any other value is sent unchanged.
        builder.time(message.mMsgTime == 0 ? System.currentTimeMillis() : message.mMsgTime);
        builder.msgid(message.mMsgID);
        builder.msg_data(message.getSendMsgBodyData());
        builder.detail(message.getSendMsgDetailData());

        builder.user_data(message.mUserData);

        //to们
        builder.to_uid(message.mToContact.mId);
        // Single chat always sends msg_type 1, while the group payload copies the message's own
        // mMsgType.
        builder.msg_type(1);
        builder.msg_media_type(message.getMediaType());
        builder.from_source_type(IMUtils.getSourceType(IMHelper.getInstance().getAppContext()).getValue());

        //msgSource
        builder.msg_source(message.mMsgSource);

        builder.to_source_type(0);
        builder.inner_uid(message.mInnerUid);

        return ByteString.of(builder.build().encode());
    }

    private ByteString buildGroupChatContent() {
        CGroupMsgContent.Builder builder = new CGroupMsgContent.Builder();
        //from们
        builder.from_uid(message.mFromContact.mId);
        // In group chat the recipient contact's id serves as the group id.
        builder.gid(message.mToContact.mId);
        // Unlike the other two builders, this one passes the time through as is, so a time of 0
        // stays 0 in the payload.
        builder.time(message.mMsgTime);
        //MediaType
        builder.msg_media_type(message.getMediaType());
        builder.msg_data(message.getSendMsgBodyData());
        builder.detail(message.getSendMsgDetailData());
        //MsgId
        builder.msgid(message.mMsgID);
        //MsgType
        builder.msg_type(message.mMsgType);
        builder.user_data(message.mUserData);

        return ByteString.of(builder.build().encode());
    }

    /**
     * Used for unknown chat types. It builds the same user-to-user fields as single chat but
     * leaves out detail, user_data, the source types, msg_source and inner_uid.
     */
    private ByteString buildDefaultContent() {
        CMsgPBContent.Builder builder = new CMsgPBContent.Builder();
        //from们
        builder.from_uid(message.mFromContact.mId);
        builder.time(message.mMsgTime == 0 ? System.currentTimeMillis() : message.mMsgTime);
        builder.msgid(message.mMsgID);
        builder.msg_data(message.getSendMsgBodyData());

        //to们
        builder.to_uid(message.mToContact.mId);
        builder.msg_type(1);
        builder.msg_media_type(message.getMediaType());

        return ByteString.of(builder.build().encode());
    }

    public IMMessage getMessage() {
        return message;
    }
}
