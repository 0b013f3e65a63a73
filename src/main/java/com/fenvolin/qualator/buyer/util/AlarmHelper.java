package com.fenvolin.qualator.buyer.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * Schedules a repeating broadcast to one of the app's receivers, named by its class.
 */
public class AlarmHelper {

    private AlarmHelper() {
    }

    /**
     * @param receiverClass the receiver's class name in this app
     * @param triggerAtMillis first time, wall clock
     * @param intervalMillis repeat interval
     */
    public static void setRepeatingAlarm(Context context, String receiverClass, long triggerAtMillis, long intervalMillis) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (alarmManager == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), receiverClass);
        PendingIntent operation = PendingIntent.getBroadcast(context, receiverClass.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtMillis, intervalMillis, operation);
    }
}
