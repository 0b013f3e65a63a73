/*
 * Turns chat-message broadcasts into user alerts. A registered receiver hands each matching
 * intent's info bundle to notifyNewMessage, which copies the fields into a NotifyBean and first
 * tries an in-app MessageBar. Only when that bar cannot be posted does it post a system
 * notification on a single high-importance channel, created once under its own group on Android O
 * and later. Notification ids come from the group id, and every posted id is remembered so
 * cancelAll can withdraw them. A static timestamp clears the builder defaults for notifications
 * within 2 seconds of the previous one.
 */
package com.jalnelix.android.wdb.talk.notify;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.fenvolin.qualator.buyer.util.LogUtil;
import com.jalnelix.android.wdb.business.tool.AppUtil;
import com.jalnelix.android.wdb.talk.ui.activity.TalkChatActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TalkNotifier {
    private static final String CHANNEL_GROUP_ID = "com_fenvolin_weishop_lib_im_channelgroup";
    private static final String CHANNEL_ID = "com_fenvolin_weishop_lib_im_channel_group2";
    private static final String GROUP_LABEL = "消息";
    private static final String CHANNEL_LABEL = "群消息";
    /**
     * Set on first construction from the app context and reused by every later call on the
     * instance.
     */
    private static NotificationManager notificationManager;
    private static TalkNotifier instance;
    /**
     * Time of the last posted system notification, used for newNotificationBuilder's 2-second
     * quiet window.
     */
    private static long lastNotifyTime;
    /**
     * Ids of notifications posted since the last cancelAll. Because it is a Set, repeat messages
     * in one group add the id only once.
     */
    private static Set<Integer> postedIds = new HashSet<>();


    private TalkNotifier() {
        Context context = AppUtil.getAppContext();
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
    }

    /**
     * Creates the single instance lazily; synchronized so that concurrent first calls build only
     * one.
     */
    public static synchronized TalkNotifier getInstance() {
        if (instance == null) {
            instance = new TalkNotifier();
        }
        return instance;
    }

    /**
     * Drops the message when the context or extras is null, or when sendUserId is missing or
     * empty. The sender id is only checked here and is not displayed.
     */
    public void notifyNewMessage(Context context, Bundle extras) {
        if (context == null || extras == null) {
            return;
        }

        if (TextUtils.isEmpty(extras.getString("sendUserId"))) {
            return;
        }

        NotifyBean notifyBean = new NotifyBean();
        notifyBean.groupId = extras.getString("groupId");
        // getLong returns 0 when the key is absent, so serverMsgId is never null here.
        notifyBean.serverMsgId = extras.getLong("serverMsgId");
        notifyBean.msgBody = extras.getString("msgBody");
        notifyBean.sendUserId = extras.getString("sendUserId");
        notifyBean.sendUserName = extras.getString("sendUserName");
        notifyBean.groupName = extras.getString("groupName");
        notifyBean.groupHeadImg = extras.getString("groupHeadImg");

        boolean innerNotify = showInAppBar(context, notifyBean);
        LogUtil.getLogger().d("TalkNotifyer--notifyNewMessage--innerNotify:" + innerNotify + "--NotifyBean---" + notifyBean.toString());
        if (!innerNotify) {
            postSystemNotification(context, notifyBean);
        }
    }

    /**
     * Builds a bar with the group name, message body and avatar, the default notification ringtone
     * and no vibration. Time 0 hides the time view. An intent for TalkChatActivity carrying the
     * group id is passed through setClickBroad.
     */
    private boolean showInAppBar(Context context, NotifyBean notifyBean) {
        Intent intent = new Intent(context, TalkChatActivity.class);
        intent.putExtra("groupId", notifyBean.groupId);

        MessageBean.Builder builder = new MessageBean.Builder();
        builder.setTitle(notifyBean.groupName)
                .setContent(notifyBean.msgBody)
                .setSound(RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION))
                .isIMMessage(true)
                .setImage(notifyBean.groupHeadImg)
                .setClickBroad(intent)
                .vibrator(false)
                .showNotify(true)
                .setTime(0L);

        return MessageBarManager.show(context, builder.build());
    }

    private void postSystemNotification(Context context, NotifyBean notifyBean) {
        NotificationCompat.Builder builder = newNotificationBuilder(context);
        // String.valueOf maps a null groupId to "null", so all messages without a group share one
        // id, and messages of the same group replace each other's notification. The id is also the
        // PendingIntent request code.
        int notificationId = String.valueOf(notifyBean.groupId).hashCode();
        Intent intent = new Intent(context, TalkChatActivity.class);
        intent.putExtra("groupId", notifyBean.groupId);
        // CLEAR_TOP reuses an existing chat activity in the back stack and closes the activities
        // above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // one PendingIntent per group, so each notification opens its own chat
        PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT
                        | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0));
        builder.setTicker(notifyBean.msgBody);
        builder.setContentTitle(notifyBean.groupName);
        builder.setContentText(notifyBean.msgBody);
        builder.setContentIntent(contentIntent);
        builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
        notificationManager.notify(notificationId, builder.build());
        // Stamped after notify, so the next notification within 2 seconds is built without the
        // default flags.
        lastNotifyTime = System.currentTimeMillis();
        postedIds.add(notificationId);
    }

    /**
     * Cancels only the ids recorded since the last call, then forgets them; other notifications of
     * the app stay.
     */
    public synchronized void cancelAll(Context context) {
        for (int id : postedIds) {
            notificationManager.cancel(id);
        }
        postedIds.clear();
    }

    /**
     * Reacts only to the remind action and reads the message fields from the bundle stored under
     * "info". A null intent or a missing bundle ends processing there.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            String action = intent.getAction();
            if ("com.jalnelix.android.wdb.talk.remind.msg".equals(action)) {
                Bundle extras = intent.getBundleExtra("info");
                notifyNewMessage(context, extras);
            }
        }
    };

    /**
     * Receiver registration and channel creation happen together, so a later system notification
     * on O and later finds its channel.
     */
    public void register(Context context) {
        IntentFilter intentFilter = new IntentFilter("com.jalnelix.android.wdb.talk.remind.msg");
        // Priority matters only for ordered broadcasts. RECEIVER_NOT_EXPORTED (API 33 on) keeps
        // broadcasts from other apps out.
        intentFilter.setPriority(1);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, intentFilter);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannels(context);
        }
    }

    public void createChannels(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        if (TextUtils.isEmpty(CHANNEL_ID)) {
            return;
        }

        // An existing channel ends the method, so the group and channel are created only on the
        // first run. Settings in createChannel therefore have no effect where the channel already
        // exists.
        if (notificationManager.getNotificationChannel(CHANNEL_ID) != null) {
            return;
        }

        createChannelGroup(context, CHANNEL_GROUP_ID, GROUP_LABEL);
        createChannel(context, CHANNEL_GROUP_ID, CHANNEL_ID, CHANNEL_LABEL);
    }

    public void createChannelGroup(Context context, String groupId, String groupName) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        List<NotificationChannelGroup> groups = new ArrayList<>();
        groups.add(new NotificationChannelGroup(groupId, groupName));

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.createNotificationChannelGroups(groups);
        }
    }

    public void createChannel(Context context, String groupId, String id, String name) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        // High importance allows heads-up display. Badge, public lock-screen visibility, the Do
        // Not Disturb bypass request, default sound, and a vibration of 200 ms after no delay are
        // fixed when the channel is created.
        NotificationChannel channel = new NotificationChannel(id,
                name, NotificationManager.IMPORTANCE_HIGH);
        channel.setShowBadge(true);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        channel.setBypassDnd(true);
        channel.setGroup(groupId);
        channel.setDescription(name);
        channel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), Notification.AUDIO_ATTRIBUTES_DEFAULT);
        channel.enableVibration(true);
        channel.setVibrationPattern(new long[]{0, 200});
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            nm.createNotificationChannel(channel);
        }
    }


    /**
     * Every notification starts with the default sound and vibration flags. Within 2 seconds of
     * the previous one, setDefaults(0) clears them; for example, a message 800 ms after the last
     * gets no default flags.
     */
    private NotificationCompat.Builder newNotificationBuilder(Context context) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
        builder.setWhen(System.currentTimeMillis());
        builder.setAutoCancel(true);
        // Uses the application's icon resource as the small icon.
        builder.setSmallIcon(context.getApplicationInfo().icon);
        builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        if (Math.abs(System.currentTimeMillis() - lastNotifyTime) < 1000 * 2) {
            builder.setDefaults(0);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
        }
        return builder;
    }


    /**
     * Plain holder for the broadcast fields; toString feeds the debug log in notifyNewMessage.
     */
    private static class NotifyBean {
        public String groupId;

        public Long serverMsgId;


        /**
         * 消息
         */
        public String msgBody;

        /**
         * 发送人id
         */
        public String sendUserId;


        /**
         * 发送人昵称
         */
        @Deprecated
        public String sendUserName;

        /**
         * 会话昵称
         */
        public String groupName;

        /**
         * 会话头像
         */
        public String groupHeadImg;

        @Override
        public String toString() {
            return "NotifyBean{" +
                    "groupId='" + groupId + '\'' +
                    ", serverMsgId=" + serverMsgId +
                    ", msgBody='" + msgBody + '\'' +
                    ", sendUserId='" + sendUserId + '\'' +
                    ", sendUserName='" + sendUserName + '\'' +
                    ", groupName='" + groupName + '\'' +
                    ", groupHeadImg='" + groupHeadImg + '\'' +
                    '}';
        }
    }
}
