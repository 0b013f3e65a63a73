package com.fenvolin.lib.im.notify;

import android.content.Context;

import com.fenvolin.lib.im.IMChatConfig;
import com.fenvolin.lib.im.util.ImLog;

/**
 * 最近联系人页的通知设置检查，交给 IMNotificationManager
 */
public class NotifyManager {

    private static final NotifyManager sInstance = new NotifyManager();

    private boolean mChecked;

    public static NotifyManager getInstance() {
        return sInstance;
    }

    public void createNotificationChannel(Context context) {
        IMNotificationManager.getInstance().createNotificationChannels();
    }

    /**
     * 聊天通知开着而系统禁止本应用发通知时记下来；每次登录只查一次
     */
    public boolean checkNotifySetting() {
        boolean enabled = IMNotificationManager.getInstance().areNotificationsEnabled();
        if (!mChecked && IMChatConfig.mNotificationSwitch && !enabled) {
            ImLog.warn("system notification of the app is off, chat messages will not be notified");
        }
        mChecked = true;
        return enabled;
    }

    /**
     * 单聊（0）或群聊（1）的通知设置
     */
    public boolean checkChatTypeNotifySetting(int chatType) {
        return checkNotifySetting();
    }

    public void reset() {
        mChecked = false;
    }
}
