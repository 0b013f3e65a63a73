/*
 * Creates a "subscription" channel group and an order/subscription channel with the default
 * notification sound and a short vibration, but only on API 26+ devices whose brand contains
 * "oppo" or "oneplus". The singleton is built eagerly. Its context and NotificationManager fields
 * are filled from the app context on the first qualifying call and reused afterwards.
 * createChannelsForOppo returns early when both lookups find an existing entry; otherwise it
 * creates the group and then the channel that refers to it.
 */
package com.jalnelix.android.wdb.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.jalnelix.android.wdb.business.tool.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class OppoChannelHelper {

    private static final String DY_CHANNEL_ID = "com_fenvolin_weishop_push_channel_dy";
    private static final String DY_GROUP_ID = "com_fenvolin_weishop_push_channel_group_dy";
    private static final String ORDER_CHANNEL_NAME = "订阅与订单通知";
    private static final String SUBSCRIBE_GROUP_NAME = "订阅";
    /**
     * Created at class load, so getInstance needs no locking.
     */
    private static OppoChannelHelper instance = new OppoChannelHelper();
    private NotificationManager notificationManager;
    private Context context;

    private OppoChannelHelper() {
    }

    public static OppoChannelHelper getInstance() {
        return instance;
    }


    public void createChannelsForOppo() {

        if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.O) {
            return;
        }

        // Lower-casing makes the match case-insensitive; for example, a brand of "OnePlus" becomes
        // "oneplus" and passes the check.
        String brand = android.os.Build.BRAND.toLowerCase();
        if (!brand.contains("oppo") && !brand.contains("oneplus")) {
            return;
        }

        if (context == null) {
            // Taken from the app context once and kept for later calls.
            context = AppUtil.getAppContext();
        }

        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }
        NotificationChannel dyChannel = notificationManager.getNotificationChannel(DY_CHANNEL_ID);
        //如果已经创建则返回，无需重新创建
        NotificationChannel groupChannel = notificationManager.getNotificationChannel(DY_GROUP_ID);
        // Both lookups must return non-null to skip creation; if either is null, the group and
        // channel are submitted again with the same IDs.
        if (groupChannel != null && dyChannel != null) {
            Log.i("push-bundle", "push channel " + DY_CHANNEL_ID + " has created");
            return;
        }

        //创建消息渠道组
        createChannelGroup(context, DY_GROUP_ID, SUBSCRIBE_GROUP_NAME);
        //创建通知消息渠道
        createChannel(context, DY_GROUP_ID, DY_CHANNEL_ID, ORDER_CHANNEL_NAME);
        Log.i("push-bundle", "create push channel " + DY_CHANNEL_ID + " success");
    }


    /**
     * 创建NotificationChannelGroup
     */
    private void createChannelGroup(Context context, String groupId, String groupName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            List<NotificationChannelGroup> groups = new ArrayList<NotificationChannelGroup>();
            NotificationChannelGroup group = new NotificationChannelGroup(groupId, groupName);
            groups.add(group);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannelGroups(groups);
            }
        }
    }

    /**
     * 创建NotificationChannel，带默认通知声音与震动
     */
    private void createChannel(Context context, String groupId, String channelId, String channelName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            channel.setShowBadge(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channel.setBypassDnd(true);
            channel.setGroup(groupId);
            channel.setDescription(channelName);
            // Uses the system default notification sound with the platform's default audio
            // attributes.
            channel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, Notification.AUDIO_ATTRIBUTES_DEFAULT);
            channel.enableVibration(true);
            // The pattern is a 0 ms wait followed by a single 200 ms vibration.
            channel.setVibrationPattern(new long[]{0L, 200L});
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }
    }

}
