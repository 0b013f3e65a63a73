package com.fenvolin.qualator.buyer.thread;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main thread.
 */
public class UiThread2 {

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    private UiThread2() {
    }

    public static void post(Runnable runnable) {
        HANDLER.post(runnable);
    }
}
