/*
 * Turns a pushed chat message into a local Message, hands it to the conversation layer, and may
 * forward a summary to the in-app IM receiver. consumMessage needs a held conversation for
 * groupId, and cancels the link subscription when there is none. It also needs a sender with a
 * non-empty userId. When the server sends identify 0, the sender's identify is filled in from the
 * conversation. The content is then built from msgType, msgBody, msgDetail and msgExtra, the
 * receipt is reported, and the message goes to ConversationManager. Last, syncToIM runs unless the
 * content marks a blacklisted sender; it broadcasts on the same action the remind notices use.
 */
package com.jalnelix.android.wdb.talk.link.protocol;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvolin.lib.utils.DateUtils;
import com.jalnelix.android.wdb.talk.TalkInitializer;
import com.jalnelix.android.wdb.talk.conversation.Conversation;
import com.jalnelix.android.wdb.talk.conversation.ConversationManager;
import com.jalnelix.android.wdb.talk.conversation.GroupMemberInfo;
import com.jalnelix.android.wdb.talk.conversation.message.AbsMessageContent;
import com.jalnelix.android.wdb.talk.conversation.message.Message;
import com.jalnelix.android.wdb.talk.link.LinkManager;
import com.jalnelix.android.wdb.talk.util.ModuleStateUtil;
import com.jalnelix.android.wdb.talk.util.TalkEventReporter;
import com.jalnelix.android.wdb.talk.util.TalkUtils;
import com.jalnelix.android.wdb.talk.util.UserSession;

/**
 * <p>
 * 描述：收到的消息
 * <p>
 */
public class DLinkMessageNotifyContent extends DownStreamLinkMessageContent {

    public long serverMsgId;

    public int msgType;

    public String msgBody;

    public String msgExtra;

    public long msgTime;

    public String groupId;

    public SenderInfo senderInfo;

    public long clientMsgId;

    public String msgDetail;

    public int msgScope;

    @Override
    public String printContent() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(" groupId: ").append(groupId);
        if (senderInfo != null) {
            stringBuilder.append(" senderInfo[").append(senderInfo.printContent()).append("] ");
        }
        stringBuilder.append(":").append(serverMsgId).append(":").append(msgType).append(":").append(msgBody)
            .append(":").append(DateUtils.getTime(msgTime));
        return stringBuilder.toString();
    }

    @Override
    public void consumMessage() {
        Conversation conversation = ConversationManager.INSTANCE.getConversation(groupId);
        if (conversation == null) {
            LinkManager.getInstance().cancelSubscribe(groupId);
            return;
        }
        // A message without an identifiable sender is dropped, and the subscription is left as it
        // is.
        if (senderInfo == null || TextUtils.isEmpty(senderInfo.userId)) {
            return;
        } else {
            try {
                // Identify 0 is filled in locally. The group master gets 9999, and other senders
                // take the cached member's identify when one exists. Otherwise it stays 0.
                if (senderInfo.identify == 0) {
                    if (senderInfo.userId.equals(conversation.getGroupMaster())) {
                        senderInfo.identify = 9999;
                    } else {
                        GroupMemberInfo memberInfo = conversation.getGroupMemberInfo(senderInfo.userId);
                        if (memberInfo != null && memberInfo.getIdentify() != null) {
                            senderInfo.identify = memberInfo.getIdentify();
                        }
                    }
                }
            } catch (Exception e) {
                // Failures while resolving identify are only printed; the message is still
                // delivered with whatever identify was set by then.
                e.printStackTrace();
            }
        }

        AbsMessageContent messageContent = AbsMessageContent.Companion.getMessageContent(msgType, msgBody, msgDetail, msgExtra);
        Message message = new Message(senderInfo.userId, groupId, messageContent);
        // Identify must be resolved above before this copy, because the sender entry built here is
        // what both the Message and ConversationManager receive.
        GroupMemberInfo groupSenderInfo = new GroupMemberInfo(senderInfo.userId);
        groupSenderInfo.setName(senderInfo.userName);
        groupSenderInfo.setHeadUrl(senderInfo.userHeadUrl);
        groupSenderInfo.setIdentify(senderInfo.identify);
        groupSenderInfo.setUserExtra(senderInfo.userExtra);
        message.setTimestamp(msgTime);
        message.setServerMsgId(serverMsgId);
        message.setClientMsgId(clientMsgId);
        // Every received message is given status 2.
        message.setStatus(2);
        message.setSenderInfo(groupSenderInfo);
        message.setMsgScope(msgScope);
        // degradeStyle is read by key from the content's detail through TalkUtils.safeGetInteger.
        message.setDegradeStyle(TalkUtils.safeGetInteger(messageContent.getMsgDetail(), "degradeStyle"));

        // Reporting runs before the message reaches ConversationManager, and the IM sync runs
        // after both.
        TalkEventReporter.instance.reportMessageReceiveSelf(message);
        ConversationManager.INSTANCE.onReceiveNewMessage(groupId, message, groupSenderInfo);
        // 黑名单用户的消息不同步到IM
        if (!messageContent.isBlackUser()) {
            syncToIM();
        }
    }

    /**
     * Returns without sending when the live module is unavailable or no application context
     * exists.
     */
    private void syncToIM() {
        if (!ModuleStateUtil.isLiveAvailable()) {
            return;
        }
        Context mContext = TalkInitializer.INSTANCE.getApplicationContext();
        if (mContext == null || senderInfo == null) {
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("groupId", groupId);
        bundle.putLong("serverMsgId", serverMsgId);
        String m = "";
        // Own messages carry the bare body, while others get the sender name as a prefix: userName
        // "Ann" and body "hi" give "Ann:hi".
        if (UserSession.instance.getUserId().equals(senderInfo.userId)) {
            m = msgBody;
        } else {
            m = senderInfo.userName + ":" + msgBody;
        }
        bundle.putString("msgBody", m);
        bundle.putString("sendUserId", senderInfo.userId);
        bundle.putString("sendUserName", senderInfo.userName);
        Intent intent = new Intent("com.jalnelix.android.wdb.talk.im.remind.msg");
        intent.putExtra("info", bundle);
        intent.setPackage(mContext.getPackageName());
        // Sent through LocalBroadcastManager, so only receivers registered with it in this process
        // get the intent.
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

}
