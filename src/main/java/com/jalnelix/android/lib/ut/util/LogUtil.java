package com.jalnelix.android.lib.ut.util;

import android.util.Log;

import com.jalnelix.android.lib.ut.WDUT;

/**
 * Debug log of the tracking library (tag "WDUT"); written only while WDUT's debug mode is on.
 */
public final class LogUtil {

    private static final String TAG = "WDUT";

    private LogUtil() {
    }

    public static void log(String msg) {
        if (isDebug()) {
            Log.d(TAG, String.valueOf(msg));
        }
    }

    public static void error(String msg, Throwable t) {
        if (isDebug()) {
            Log.e(TAG, String.valueOf(msg), t);
        }
    }

    private static boolean isDebug() {
        try {
            return WDUT.isDebug();
        } catch (Throwable t) {
            return false;
        }
    }
}
