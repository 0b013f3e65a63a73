package com.jalnelix.android.lib.exposure.util;

import android.util.Log;

/**
 * Logging of the exposure library.
 */
public final class ExposureLog {
    private static final String TAG = "Exposure";

    private ExposureLog() {
    }

    public static void i(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void i(String tag, String message) {
        Log.i(TAG, tag + ": " + message);
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
