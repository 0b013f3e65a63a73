package com.fenvolin.lib.statistics.util;

import android.util.Log;

/**
 * Output of the device-id part of the statistics library: debug lines while {@link LogSwitch}
 * is on, errors always.
 */
public final class LogUtil2 {
    private static final String TAG = "statistics-kd";

    private LogUtil2() {
    }

    public static void debug(String message) {
        if (LogSwitch.isEnable()) {
            Log.d(TAG, String.valueOf(message));
        }
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void error(String message, Throwable t) {
        Log.e(TAG, String.valueOf(message), t);
    }
}
