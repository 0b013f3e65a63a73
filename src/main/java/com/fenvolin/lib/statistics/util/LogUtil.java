package com.fenvolin.lib.statistics.util;

import android.util.Log;

/**
 * Debug output of the statistics library, while {@link LogSwitch} is on.
 */
public final class LogUtil {
    private static final String TAG = "statistics";

    private LogUtil() {
    }

    public static void log(String message) {
        if (LogSwitch.isEnable()) {
            Log.d(TAG, String.valueOf(message));
        }
    }

    public static void log(String message, Throwable t) {
        if (LogSwitch.isEnable()) {
            Log.d(TAG, String.valueOf(message), t);
        }
    }
}
