package com.jalnelix.android.lib.protocol.download;

import android.os.Handler;
import android.os.Looper;

/**
 * Hands work to the main thread.
 */
final class MainThreadRunner {
    private static volatile Handler handler;

    private MainThreadRunner() {
    }

    private static Handler handler() {
        if (handler == null) {
            synchronized (MainThreadRunner.class) {
                if (handler == null) {
                    handler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return handler;
    }

    static void post(Runnable runnable) {
        handler().post(runnable);
    }

    /**
     * Runs at once when already on the main thread, else posts.
     */
    static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            post(runnable);
        }
    }
}
