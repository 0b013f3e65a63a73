/*
 * Forwards info and error messages to android.util.Log only while the WdImage singleton reports
 * debug mode; the overloads without a tag use the fixed TAG.
 */
package com.qualator.wdimage.imagelib.util;

import android.util.Log;

import com.qualator.wdimage.imagelib.WdImage;

public class DebugLog {
    private static final String TAG = "MyLogger";

    public static void logInfo(String tag, String msg) {
        if (WdImage.getInstance().isDebug()) {
            Log.i(tag, msg);
        }
    }

    public static void logInfo(String msg) {
        logInfo(TAG, msg);
    }

    public static void logError(String tag, String msg) {
        if (WdImage.getInstance().isDebug()) {
            Log.e(tag, msg);
        }
    }

    public static void logError(String msg) {
        logError(TAG, msg);
    }
}
