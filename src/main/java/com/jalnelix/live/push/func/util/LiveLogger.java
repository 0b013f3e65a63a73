package com.jalnelix.live.push.func.util;

import android.util.Log;

/**
 * The push screens' log (tag "LivePush").
 */
public final class LiveLogger {
    private LiveLogger() {
    }

    public static void log(String message) {
        Log.d("LivePush", String.valueOf(message));
    }
}
