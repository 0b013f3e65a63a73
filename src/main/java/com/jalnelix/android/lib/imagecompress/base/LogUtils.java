package com.jalnelix.android.lib.imagecompress.base;

import android.util.Log;

/**
 * The compression library's log, written only in debug mode; messages may be format strings.
 */
public class LogUtils {

    private static final String TAG = "VDImageCompress";
    private static volatile boolean debug;

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }

    public static void d(String format, Object... args) {
        if (debug) {
            Log.d(TAG, format(format, args));
        }
    }

    public static void i(String format, Object... args) {
        if (debug) {
            Log.i(TAG, format(format, args));
        }
    }

    public static void w(String format, Object... args) {
        if (debug) {
            Log.w(TAG, format(format, args));
        }
    }

    public static void e(String format, Object... args) {
        if (debug) {
            Log.e(TAG, format(format, args));
        }
    }

    private static String format(String format, Object... args) {
        if (args == null || args.length == 0) {
            return format;
        }
        try {
            return String.format(format, args);
        } catch (Exception e) {
            return format;
        }
    }
}
