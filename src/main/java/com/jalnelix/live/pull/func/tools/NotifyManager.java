/*
 * Schedules a one-shot alarm that broadcasts to LiveNoticeReceiver at a given wall-clock time; the
 * receiver then posts a notification whose tap starts LiveNotifyService. Data moves only through
 * intent extras: schedule puts liveId and the address into the alarm intent, and onReceive copies
 * them into the service intent.
 */
package com.jalnelix.live.pull.func.tools;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import androidx.core.app.NotificationCompat;
import android.util.Log;

import com.jalnelix.live.pull.LiveConfig;
import com.jalnelix.live.pull.R;
import com.jalnelix.live.pull.service.LiveNotifyService;

import java.util.Random;

public class NotifyManager {

    public static void schedule(Context context, int liveId, String pushAddress, long time) {
        // Times already in the past are ignored, so no alarm fires at once.
        if (time < System.currentTimeMillis()) {
            // 不合法的时间
            return;
        }

        AlarmManager alarmManager = (AlarmManager)context.getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent();
        intent.putExtra("liveId", liveId);
        intent.putExtra("live_push_notify_address", pushAddress);
        intent.setClass(context, LiveNoticeReceiver.class);
        // Request code 0 with the same target component makes every call resolve to the same
        // PendingIntent; FLAG_UPDATE_CURRENT replaces its extras, and AlarmManager replaces any
        // alarm already set with it, so only the latest schedule stays pending.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(context, 0 , intent, PendingIntent.FLAG_UPDATE_CURRENT);

        // setExact is used from KitKat on because there set may be deferred and batched;
        // RTC_WAKEUP wakes the device at the wall-clock time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, time, alarmIntent);
        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, time, alarmIntent);
        }
    }

    public static class LiveNoticeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("NotifyManager", "onReceive");
            NotificationManager notificationManager =
                    (NotificationManager)context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // -1 when the extra is missing.
            int liveId = intent.getIntExtra("liveId", -1);
            String pushAddress = intent.getStringExtra("live_push_notify_address");
            Intent notifyIntent = new Intent();
            notifyIntent.setAction("live_notify_activity");
            notifyIntent.setClass(context, LiveNotifyService.class);
            notifyIntent.putExtra("liveId", liveId);
            // String.valueOf turns a missing address into the text "null" rather than a null
            // extra.
            notifyIntent.putExtra("live_push_notify_address", String.valueOf(pushAddress));
            // Using liveId as the request code gives each live its own PendingIntent, so
            // notifications for different lives keep their own extras.
            PendingIntent pendingIntent = PendingIntent.getService(context, liveId, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context.getApplicationContext());
            builder.setTicker("快搬好小板凳！您订阅的直播开始啦～")
                    .setContentTitle("示例直播")
                    .setContentText("快搬好小板凳！您订阅的直播开始啦～")
                    .setAutoCancel(true)
                    .setSmallIcon(LiveConfig.getInstance().getLogoResId() <= 0
                            ? R.drawable.live_pull_icon_default_logo : LiveConfig.getInstance().getLogoResId())
                    .setLargeIcon(BitmapFactory.decodeResource(context.getApplicationContext().getResources(),
                            LiveConfig.getInstance().getLogoResId() <= 0
                                    ? R.drawable.live_pull_icon_default_logo : LiveConfig.getInstance().getLogoResId()))
                    .setContentIntent(pendingIntent)
                    .setWhen(System.currentTimeMillis())
                    .setDefaults(Notification.DEFAULT_ALL);
            Notification notification = builder.build();
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            // The id is random in 0 to 99; posting with an id that is already showing replaces
            // that notification.
            notificationManager.notify(new Random().nextInt(100), notification);
        }
    }
}
