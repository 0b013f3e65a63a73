package framework.util;

import android.util.Log;

/**
 * Debug log of the video module.
 */
public final class LogUtil {

    private LogUtil() {
    }

    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}
