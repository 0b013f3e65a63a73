package com.qualator.lib.connect.utils;

import android.content.Context;
import android.content.Intent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Background work and app-internal broadcasts of the long connection.
 */
public final class AppUtils {
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "IM-Connect-Sender");
            thread.setDaemon(true);
            return thread;
        }
    });

    private AppUtils() {
    }

    /**
     * Runs the work on the connection's sender thread, one after another.
     */
    public static void asynExecute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }

    /**
     * Sends the broadcast to this app only.
     */
    public static void sendBroadcast(Context context, Intent intent) {
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
