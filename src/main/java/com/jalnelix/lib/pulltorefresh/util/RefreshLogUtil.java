package com.jalnelix.lib.pulltorefresh.util;

import android.util.Log;

import com.jalnelix.lib.pulltorefresh.WdRefresh;

/**
 * Logging of the pull-to-refresh lists, only while {@link WdRefresh#isDebug()}.
 */
public final class RefreshLogUtil {
    private static final String TAG = "WdRefresh";

    private RefreshLogUtil() {
    }

    public static void d(String message) {
        if (WdRefresh.getInstance().isDebug()) {
            Log.d(TAG, String.valueOf(message));
        }
    }

    public static void i(String message) {
        if (WdRefresh.getInstance().isDebug()) {
            Log.i(TAG, String.valueOf(message));
        }
    }
}
