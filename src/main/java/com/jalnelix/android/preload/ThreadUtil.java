package com.jalnelix.android.preload;

import android.os.Handler;
import android.os.Looper;

/**
 * Main thread checks and posting.
 */
final class ThreadUtil {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private ThreadUtil() {
    }

    static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    static void post(Runnable runnable) {
        MAIN.post(runnable);
    }

    /** Runs at once on the main thread, else posts. */
    static void runOnMain(Runnable runnable) {
        if (isMainThread()) {
            runnable.run();
        } else {
            post(runnable);
        }
    }
}
