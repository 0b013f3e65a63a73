package com.qualator.tinker.update;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Started by PatchService once it runs in the foreground: takes the same notification id into the
 * foreground and leaves it at once, which removes the notification while PatchService keeps
 * running.
 */
public class PatchHideService extends Service {
    private static final int NOTIFICATION_ID = 10000;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        try {
            startForeground(NOTIFICATION_ID, new Notification());
            stopForeground(true);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
