package com.jalnelix.android.lib.protocol.thor;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs diagnostics results on the main thread.
 */
final class CallbackDispatcher {
    private static volatile Handler handler;

    private CallbackDispatcher() {
    }

    static void dispatch(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
            return;
        }
        if (handler == null) {
            synchronized (CallbackDispatcher.class) {
                if (handler == null) {
                    handler = new Handler(Looper.getMainLooper());
                }
            }
        }
        handler.post(runnable);
    }
}
