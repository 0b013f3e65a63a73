package com.jalnelix.android.wdb.talk.conversation;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * The chat module's background thread: tasks posted here run in order, after their delay.
 */
public class ThreadDispatcher {

    private static volatile ThreadDispatcher sDispatcher;
    private final Handler mHandler;

    private ThreadDispatcher() {
        HandlerThread thread = new HandlerThread("talk-dispatcher");
        thread.start();
        mHandler = new Handler(thread.getLooper());
    }

    public static ThreadDispatcher getDispatcher() {
        if (sDispatcher == null) {
            synchronized (ThreadDispatcher.class) {
                if (sDispatcher == null) {
                    sDispatcher = new ThreadDispatcher();
                }
            }
        }
        return sDispatcher;
    }

    public void post(Runnable task, long delayMillis) {
        mHandler.postDelayed(task, Math.max(0, delayMillis));
    }
}
