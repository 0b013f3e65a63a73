package com.fenvolin.qualator.buyer.daemon;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;

import com.fenvolin.qualator.buyer.request.GetGuestRequest;
import com.fenvolin.qualator.buyer.util.AppUtil;

/**
 * Wakes DaemonService for a periodic task. Task 2048 asks again for a visitor id after the
 * request for one failed; a new failure schedules it again.
 */
public final class AlarmScheduler {
    public static final int TASK_GUEST = 2048;
    static final String EXTRA_TYPE = "actiontype";

    private static Context appContext;

    private AlarmScheduler() {
    }

    /**
     * Starts DaemonService with the task type after interval ms, and every interval after that
     * when repeating. A newer schedule for the same type replaces the older one.
     */
    public static void schedule(Context context, int type, long interval, boolean repeat) {
        if (context == null) {
            return;
        }
        appContext = context.getApplicationContext();
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (manager == null) {
            return;
        }
        PendingIntent operation = pendingIntent(context, type);
        long triggerAt = SystemClock.elapsedRealtime() + interval;
        if (repeat) {
            manager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, triggerAt, interval, operation);
        } else {
            manager.set(AlarmManager.ELAPSED_REALTIME, triggerAt, operation);
        }
    }

    /**
     * Runs on DaemonService's background thread: the repeating alarm stops, and the visitor id is
     * requested again.
     */
    public static void runPeriodicTask() {
        Context context = appContext != null ? appContext : AppUtil.getAppContext();
        if (context == null) {
            return;
        }
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (manager != null) {
            manager.cancel(pendingIntent(context, TASK_GUEST));
        }
        new GetGuestRequest(context).execute();
    }

    private static PendingIntent pendingIntent(Context context, int type) {
        Intent intent = new Intent(context, DaemonService.class);
        intent.putExtra(EXTRA_TYPE, type);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        return PendingIntent.getService(context, type, intent, flags);
    }
}
