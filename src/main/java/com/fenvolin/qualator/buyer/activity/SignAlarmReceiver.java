package com.fenvolin.qualator.buyer.activity;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.fenvolin.qualator.buyer.R;

/**
 * The daily sign-in reminder: AlarmHelper fires it once a day, and it posts a notification that
 * opens the sign-in page.
 */
public class SignAlarmReceiver extends BroadcastReceiver {
    private static final String CHANNEL_ID = "channel_push";
    private static final int NOTIFICATION_ID = 0x5167;

    public static long getRepeatInterval() {
        return AlarmManager.INTERVAL_DAY;
    }

    /** The first reminder comes one interval from now. */
    public static long getAlarmTriggerTime() {
        return System.currentTimeMillis() + getRepeatInterval();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) {
            return;
        }
        Intent open = new Intent(context, SignInActivity.class);
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent content = PendingIntent.getActivity(context, NOTIFICATION_ID, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (nm.getNotificationChannel(CHANNEL_ID) == null) {
                nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        context.getString(R.string.buyer_sign_alarm_channel), NotificationManager.IMPORTANCE_DEFAULT));
            }
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(context.getString(R.string.buyer_sign_alarm_title))
                .setContentText(context.getString(R.string.buyer_sign_alarm_text))
                .setContentIntent(content)
                .setAutoCancel(true);
        nm.notify(NOTIFICATION_ID, builder.build());
    }
}
