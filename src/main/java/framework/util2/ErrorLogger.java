package framework.util2;

import android.util.Log;

/**
 * Logs errors the media thread pools swallow.
 */
public final class ErrorLogger {

    private static final String TAG = "MediaKit";

    private ErrorLogger() {
    }

    public static void log(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }
}
