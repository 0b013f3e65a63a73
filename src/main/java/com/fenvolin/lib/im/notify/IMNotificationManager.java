package com.fenvolin.lib.im.notify;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.fenvolin.lib.im.IMChatConfig;
import com.fenvolin.lib.im.IMHelper;

/**
 * 新消息的系统通知：每个会话一条，通知 id 由会话 uid 得出，会话读过或删掉时撤掉
 */
public class IMNotificationManager {

    public static final String CHANNEL_ID = "im_message";

    private static final IMNotificationManager sInstance = new IMNotificationManager();

    public static IMNotificationManager getInstance() {
        return sInstance;
    }

    private Context context() {
        return IMHelper.getInstance().getAppContext();
    }

    private static int notificationId(long uid) {
        return (int) (uid ^ (uid >>> 32));
    }

    public void createNotificationChannels() {
        Context context = context();
        if (context == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm != null && nm.getNotificationChannel(CHANNEL_ID) == null) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "聊天消息", NotificationManager.IMPORTANCE_HIGH));
        }
    }

    /**
     * 应用在后台且打开了通知开关时，为会话 uid 发一条（覆盖旧的）通知
     */
    public void showNotification(long uid, String title, String content) {
        Context context = context();
        if (context == null || !IMChatConfig.mNotificationSwitch || ActivityLifecycle.INSTANCE.isForeground()) {
            return;
        }
        createNotificationChannels();
        int icon = IMChatConfig.mNotificationIcon != 0 ? IMChatConfig.mNotificationIcon : context.getApplicationInfo().icon;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true);
        NotificationManagerCompat.from(context).notify(notificationId(uid), builder.build());
    }

    public void cancelNotification(long uid) {
        Context context = context();
        if (context != null) {
            NotificationManagerCompat.from(context).cancel(notificationId(uid));
        }
    }

    public void clearNotification(long uid) {
        cancelNotification(uid);
    }

    public void clearAll() {
        Context context = context();
        if (context != null) {
            NotificationManagerCompat.from(context).cancelAll();
        }
    }

    /**
     * 系统设置里是否允许本应用发通知
     */
    public boolean areNotificationsEnabled() {
        Context context = context();
        return context != null && NotificationManagerCompat.from(context).areNotificationsEnabled();
    }
}
