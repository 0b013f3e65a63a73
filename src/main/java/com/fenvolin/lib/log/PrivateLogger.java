package com.fenvolin.lib.log;

import android.util.Log;

/**
 * The logging library's own messages about itself, straight to logcat.
 */
public final class PrivateLogger {
    private static final String TAG = "fenvolin-log";

    private PrivateLogger() {
    }

    public static void debug(String message) {
        Log.d(TAG, message);
    }

    public static void error(String message) {
        Log.e(TAG, message);
    }

    public static void error(String message, Throwable t) {
        Log.e(TAG, message, t);
    }
}
