package com.qualator.framework.monitor;

import android.util.Log;

/**
 * Framework events worth keeping in the log: errors, notable information and patch failures.
 */
public final class MonitorLog {
    private static final String TAG = "Zeus-Monitor";

    private MonitorLog() {
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void logError(String msg) {
        Log.e(TAG, msg);
    }

    public static void logPatchError(String msg) {
        Log.e(TAG, "patch: " + msg);
    }
}
