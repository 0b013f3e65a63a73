/*
 * Static wrappers over android.util.Log that write info, debug or error messages, either under the
 * shared "VDPlayer" tag or under a tag the caller passes.
 */
package com.jalnelix.android.lib.vdplayer.widget;

import android.util.Log;

public class VDPlayerLogger {
    public static final boolean DEBUG = true;
    private static String TAG = "VDPlayer";

    public static void info(String message) {
        info(TAG, message);
    }

    /**
     * The TAG parameter hides the static field, so the caller's tag is used here.
     */
    public static void info(String TAG, String message) {
        Log.i(TAG, message);
    }

    public static void debug(String message) {
        debug(TAG, message);
    }

    public static void debug(String TAG, String message) {
        Log.d(TAG, message);
    }

    public static void error(String message) {
        error(TAG, message);
    }

    public static void error(String TAG, String message) {
        Log.e(TAG, message);
    }

    /**
     * Has no tag-taking variant; passes the throwable so Log appends its stack trace.
     */
    public static void error(String message, Throwable e) {
        Log.e(TAG, message, e);
    }

}
