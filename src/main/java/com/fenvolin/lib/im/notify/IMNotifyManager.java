package com.fenvolin.lib.im.notify;

/**
 * 退出登录时清掉聊天通知，交给 IMNotificationManager
 */
public class IMNotifyManager {

    private static final IMNotifyManager sInstance = new IMNotifyManager();

    public static IMNotifyManager getInstance() {
        return sInstance;
    }

    public void clearAll() {
        IMNotificationManager.getInstance().clearAll();
    }
}
