/*
 * Creates one notification channel group and one high-importance instant-messaging channel inside
 * it, on Android 8.0 (API 26) and later. A lazily built singleton caches the NotificationManager
 * from the app context. createChannels fills that manager from its argument if needed and checks
 * whether the channel already exists; only when it does not, it creates the group first and then
 * the channel that points to it. The two public creation methods each fetch their own manager from
 * the passed context and do nothing below API 26.
 */
package com.jalnelix.android.wdb.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.jalnelix.android.wdb.business.tool.AppUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 创建Notification Channel的辅助类
 */
public class NotificationChannelHelper {
    private static final String CHANNEL_GROUP_ID = "com_jalnelix_push_channelgroup";
    private static final String CHANNEL_GROUP_NAME = "微店推送";
    private static final String IM_CHANNEL_ID = "com_jalnelix_push_channel_im";
    private static final String IM_CHANNEL_NAME = "即时通讯";

    /**
     * Built on first use inside getInstance, under the class lock.
     */
    private static NotificationChannelHelper instance;
    /**
     * Stays null if AppUtil had no context when the singleton was built; createChannels then fills
     * it from its own argument.
     */
    private NotificationManager notificationManager;

    private NotificationChannelHelper() {
        Context context = AppUtil.getAppContext();
        if (context != null) {
            notificationManager = (NotificationManager) context.getSystemService(Context
                    .NOTIFICATION_SERVICE);
        }
    }

    /**
     * Synchronized so two threads racing on the first call cannot each build an instance.
     */
    public static synchronized NotificationChannelHelper getInstance() {
        if (instance == null) {
            instance = new NotificationChannelHelper();
        }
        return instance;
    }

    public void createChannels(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (notificationManager == null) {
                notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            }
            // The channel's existence is the only marker checked, so once it exists, later edits
            // to the names or settings below are not reapplied on that device.
            NotificationChannel channel = notificationManager.getNotificationChannel(IM_CHANNEL_ID);
            if (channel != null) {
                return;
            }
            // The group is created before the channel because the channel's setGroup refers to
            // this group ID.
            createChannelGroup(context, CHANNEL_GROUP_ID, CHANNEL_GROUP_NAME);
            createChannel(context, CHANNEL_GROUP_ID, IM_CHANNEL_ID, IM_CHANNEL_NAME);
        }
    }

    /**
     * 创建NotificationChannelGroup
     */
    public void createChannelGroup(Context context, String groupId, String groupName) {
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
     * 创建NotificationChannel
     */
    public void createChannel(Context context, String groupId, String channelId, String channelName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel name doubles as its description on the line after setGroup.
            NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            channel.setShowBadge(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            channel.setBypassDnd(true);
            channel.setGroup(groupId);
            channel.setDescription(channelName);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (manager != null) {
                manager.createNotificationChannel(channel);
            }
        }
    }
}
