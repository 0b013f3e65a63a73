/*
 * Routes the server's acknowledgement of a sent message to MessageSendHelper. consumMessage wraps
 * the ids and the server time in a Message with fixed text content, then passes it with respCode
 * and respDetail to onAck.
 */
package com.jalnelix.android.wdb.talk.link.protocol;

import com.jalnelix.android.wdb.talk.conversation.message.Message;
import com.jalnelix.android.wdb.talk.conversation.message.TextMessageContent;
import com.jalnelix.android.wdb.talk.util.MessageSendHelper;

public class DLinkMessageSendAckContent extends DownStreamLinkMessageContent {

    public int respCode;
    
    public String respDetail;
    
    public long msgTime;

    public long serverMsgId;

    public String senderId;

    public String groupId;

    public long clientMsgId;

    @Override
    public String printContent() {
        return respCode + ":" + respDetail;
    }

    @Override
    public void consumMessage() {
        // Only the sender, group, timestamp and both message ids carry acknowledgement data; the
        // text content never varies.
        Message message = new Message(senderId, groupId, new TextMessageContent("send_ack_content"));
        message.setTimestamp(msgTime);
        message.setServerMsgId(serverMsgId);
        message.setClientMsgId(clientMsgId);
        MessageSendHelper.MessageSendAck messageSendAck = new MessageSendHelper.MessageSendAck(respCode, respDetail, message);
        MessageSendHelper.INSTANCE.onAck(messageSendAck);
    }
}
