/*
 * Holds the payload of an outgoing chat message. assign fills it from a Message, copying sender
 * details, group id, message type value, client id, timestamp and raw body. The content's detail
 * and extra are turned into strings through JsonUtils.
 */
package com.jalnelix.android.wdb.talk.link.protocol;

import com.jalnelix.android.wdb.talk.conversation.message.Message;
import com.jalnelix.android.wdb.talk.util.JsonUtils;

public class USendLinkMessageContent extends UpStreamLinkMessageContent {
    public String msgDetail;

    /**
     * 消息扩展
     */
    public String msgExtra;

    public String groupId;

    public SenderInfo senderInfo;
    public int msgType;
    public long clientMsgId;

    public long msgTime;

    public String msgBody;

    @Override
    public String printContent() {
        // Returns only the raw message body.
        return msgBody;
    }

    @Override
    public boolean assign(Object obj) {
        // Anything that is not a Message, null included, leaves all fields unchanged and yields
        // false.
        if (obj == null || !(obj instanceof Message)) {
            return false;
        }

        Message message = (Message) obj;

        // A fresh SenderInfo is created on each call, so when the message has no sender info only
        // userId is set.
        senderInfo = new SenderInfo();
        senderInfo.userId = message.getSenderId();
        if (message.getSenderInfo() != null) {
            senderInfo.userName = message.getSenderInfo().getName();
            senderInfo.userHeadUrl = message.getSenderInfo().getHeadUrl();
            senderInfo.identify = message.getSenderInfo().getIdentify();
            // Negative identify values are clamped to 0, for example -1 becomes 0.
            if (senderInfo.identify < 0) {
                senderInfo.identify = 0;
            }
            senderInfo.userExtra = message.getSenderInfo().getUserExtra();
        }
        groupId = message.getGroupId();

        msgType = message.getMessageType().getValue();

        clientMsgId = message.getClientMsgId();
        msgTime = message.getTimestamp();

        msgBody = message.getMessageData();

        // Detail and extra are stored as strings produced by JsonUtils from the message content.
        msgDetail = JsonUtils.getAttributesOfJsonStr(message.getMessageContent().getMsgDetail());
        msgExtra = JsonUtils.getAttributesOfJsonStr(message.getMessageContent().getMsgExtra());

        return true;
    }

}
