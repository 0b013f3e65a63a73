/*
 * Listens on the local broadcast manager for ten IM actions and routes each one to
 * NewSpaceManager.INSTANCE, either directly or through BundleEventDispatcher. registerReceivers
 * builds one anonymous receiver and registers it for exactly the actions its onReceive tests. It
 * then marks ChatSettings as live-available and starts GroupSubscribeRelay. Most actions carry
 * their payload in an "info" bundle, while clear and refresh read plain extras from the intent
 * itself.
 */
package melrelor.chatutil;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import melrelor.im.ChatSettings;
import melrelor.im.NewSpaceManager;

public class ImBroadcastReceiver {

    /**
     * 注册广播接收者
     */
    public static void registerReceivers(Application app) {
        // Each call creates and registers another receiver without checking for an earlier one, so
        // a second call makes every broadcast get handled twice.
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // getAction() is not null-checked, and the filter below only admits these named
                // actions.
                if (intent.getAction().equals("com.jalnelix.android.wdb.talk.im.remind.msg")) {
                    Bundle info = intent.getBundleExtra("info");
                    if (null == info) {
                        return;
                    }
                    // groupType defaults to 0 when absent. A value of 0 goes to handleRemind, 8
                    // goes to handleGroupRemind, and any other value is ignored.
                    int groupType = info.getInt("groupType", 0);
                    if (groupType == 0) {
                        handleRemind(info);
                    } else if (groupType == 8) {
                        handleGroupRemind(info);
                    }
                } else if (intent.getAction().equals("com.jalnelix.android.wdb.talk.im.msg.clear")) {
                    handleMsgClear(intent);
                } else if (intent.getAction().equals("com.jalnelix.android.wdb.talk.im.msg.refresh")) {
                    handleMsgRefresh(intent);
                } else if (intent.getAction().equals("com.jalnelix.android.wdb.talk.leave.conversation")) {
                    handleLeaveConversation(intent);
                } else if (intent.getAction().equals("com.jalnelix.android.wdb.talk.im.self.msg.send")) {
                    handleSelfMsgSend(intent);
                } else if (intent.getAction().equals("com.jalnelix.android.wdb.talk.im.msg.recall")) {
                    handleMsgRecall(intent);
                } else if (intent.getAction().equals("com.jalnelix.android.wdb.talk.im.group.member.change")) {
                    handleMemberChange(intent);
                } else if (intent.getAction().equals("com.jalnelix.android.wdb.talk.im.group.info.change")) {
                    handleInfoChange(intent);
                } else if (intent.getAction().equals("com.jalnelix.android.wdb.talk.im.group.banned")) {
                    handleGroupBanned(intent);
                } else if (intent.getAction().equals("com.jalnelix.android.wdb.talk.im.group.no.disturb.change")) {
                    handleNoDisturbChange(intent);
                }
            }
        };
        // This action list must match the branches in onReceive. An action added here without a
        // branch is received and ignored, and a branch without an action here never fires.
        IntentFilter intentFilter = new IntentFilter("com.jalnelix.android.wdb.talk.im.remind.msg");
        intentFilter.addAction("com.jalnelix.android.wdb.talk.im.msg.clear");
        intentFilter.addAction("com.jalnelix.android.wdb.talk.leave.conversation");
        intentFilter.addAction("com.jalnelix.android.wdb.talk.im.msg.refresh");
        intentFilter.addAction("com.jalnelix.android.wdb.talk.im.self.msg.send");
        intentFilter.addAction("com.jalnelix.android.wdb.talk.im.msg.recall");
        intentFilter.addAction("com.jalnelix.android.wdb.talk.im.group.member.change");
        intentFilter.addAction("com.jalnelix.android.wdb.talk.im.group.info.change");
        intentFilter.addAction("com.jalnelix.android.wdb.talk.im.group.banned");
        intentFilter.addAction("com.jalnelix.android.wdb.talk.im.group.no.disturb.change");
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, intentFilter);
        ChatSettings.setLiveAvailable(true);
        // The subscribe relay is registered on the same Application, and its own guard turns
        // repeat calls into no-ops.
        GroupSubscribeRelay.registerRelay(app);
    }

    /**
     * 处理通知消息
     */
    private static void handleRemind(Bundle info) {
        NewSpaceManager.INSTANCE.onReceiveMessage(info);
    }

    /**
     * 处理通知消息
     */
    private static void handleGroupRemind(Bundle info) {
        // Both remind paths end in the same onReceiveMessage call; the split by groupType happens
        // only in onReceive.
        NewSpaceManager.INSTANCE.onReceiveMessage(info);
    }

    /**
     * 处理消息清除
     */
    private static void handleMsgClear(Intent intent) {
        // groupId may be null when the extra is missing, and groupType falls back to 0. Both
        // values go to clearUnreadCount unchecked.
        String groupId = intent.getStringExtra("groupId");
        int groupType = intent.getIntExtra("groupType", 0);
        NewSpaceManager.INSTANCE.clearUnreadCount(groupType, groupId);
    }

    private static void handleMsgRefresh(Intent intent) {
        // Here groupType is read as a String, not an int. Only the text "8" selects 8, and
        // anything else, including a missing or int-typed extra, maps to 0.
        String groupType = intent.getStringExtra("groupType");
        int gType = 0;
        if (String.valueOf(8).equals(groupType)) {
            gType = 8;
        }

        NewSpaceManager.INSTANCE.markConversationsRefresh(gType);
    }

    private static void handleLeaveConversation(Intent intent) {
        Bundle info = intent.getBundleExtra("info");
        if (info == null) {
            return;
        }
        // groupType comes from the "info" bundle and is 0 if absent, while groupId and msgId come
        // from a separate "lastMessage" bundle.
        int groupType = info.getInt("groupType");
        String groupId = null;
        long msgId = 0L;
        // Without lastMessage the update still runs, with a null groupId and a msgId of 0.
        Bundle msgInfo = intent.getBundleExtra("lastMessage");
        if (msgInfo != null) {
            groupId = msgInfo.getString("groupId");
            msgId = msgInfo.getLong("msgId");
        }
        NewSpaceManager.INSTANCE.updateNeedRefresh(groupType, groupId, msgId);

    }

    private static void handleSelfMsgSend(Intent intent) {
        // A missing info bundle is passed on as null, and BundleEventDispatcher then drops it.
        Bundle info = intent.getBundleExtra("info");
        BundleEventDispatcher.sendSelfMessage(info);
    }

    private static void handleMsgRecall(Intent intent) {
        Bundle info = intent.getBundleExtra("info");
        BundleEventDispatcher.recallMessage(info);
    }

    /**
     * 群成员变更
     */
    private static void handleMemberChange(Intent intent) {
        Bundle info = intent.getBundleExtra("info");
        BundleEventDispatcher.memberChange(info);
    }

    /**
     * 群info变更
     */
    private static void handleInfoChange(Intent intent) {
        Bundle info = intent.getBundleExtra("info");
        BundleEventDispatcher.infoChange(info);
    }

    /**
     * 群封禁
     */
    private static void handleGroupBanned(Intent intent) {
        Bundle info = intent.getBundleExtra("info");
        BundleEventDispatcher.groupBanned(info);
    }

    /**
     * 会话免打扰设置变更
     */
    private static void handleNoDisturbChange(Intent intent) {
        Bundle info = intent.getBundleExtra("info");
        // Unlike the dispatcher paths, this sends info straight to onGroupOpUpdate, so a missing
        // bundle arrives there as null.
        NewSpaceManager.INSTANCE.onGroupOpUpdate(info);
    }

}
