package com.fenvolin.lib.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvolin.lib.im.notify.IMNotificationManager;
import com.fenvolin.lib.im.util.IMReportManager;
import com.fenvolin.lib.im.util.IMUtils;

import java.io.Serializable;
import java.util.Map;

/**
 * 聊天模块自己处理的广播：新消息发系统通知（key_msg_from、key_chat_type），长连接的打点转给 IMReportManager
 */
public class IMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent == null ? null : intent.getAction();
        if (action == null) {
            return;
        }
        if (action.equals(IMUtils.ActionUtil.getNewMessageBroadcastAction(context))) {
            long uid = intent.getLongExtra("key_msg_from", 0);
            int chatType = intent.getIntExtra("key_chat_type", 0);
            if (uid == 0 || !IMConversationManager.hasConversation(uid)) {
                return;
            }
            IMConversation conversation = IMConversationManager.getConversation(uid, chatType);
            if (conversation.mParticipant == null || conversation.isGroupSetDisturb()
                    || (conversation.mParticipant.mChatConfig != null && conversation.mParticipant.mChatConfig.isDisturb)) {
                return;
            }
            IMNotificationManager.getInstance().showNotification(uid, conversation.mParticipant.getName(),
                    conversation.getLastMsgContent());
        } else if (action.equals(com.qualator.lib.connect.ConnectHelper.getInstance().getReportBroadcastAction(context))) {
            Serializable params = intent.getSerializableExtra("params");
            String eventKey = intent.getStringExtra("eventKey");
            IMReportManager.getInstance().simpleReportWithoutPage(IMReportManager.getInstance().getInnerEventID(), eventKey,
                    params instanceof Map ? (Map<String, ?>) params : null);
        }
    }
}
