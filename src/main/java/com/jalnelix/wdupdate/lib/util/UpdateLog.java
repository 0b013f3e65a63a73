package com.jalnelix.wdupdate.lib.util;

import android.util.Log;

import com.jalnelix.wdupdate.lib.WdUpdate;

/**
 * The update library's log, tag "WdUpdate"; debug lines only in debug mode.
 */
public class UpdateLog {
    private static final String TAG = "WdUpdate";

    public static void debug(String msg) {
        if (WdUpdate.getInstance().isDebug()) {
            Log.d(TAG, msg);
        }
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    public static void logException(Throwable e) {
        Log.e(TAG, "exception", e);
    }
}
