package framework.util2;

import android.util.Log;

/**
 * Log of the media pipeline (codecs, renderers, exporters), under one tag.
 */
public final class Logger2 {

    private static final String TAG = "MediaKit";

    private Logger2() {
    }

    public static void verbose(String msg) {
        Log.v(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void log(String msg) {
        Log.i(TAG, msg);
    }

    public static void logMessage(String msg) {
        Log.i(TAG, msg);
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void logError(String msg) {
        Log.e(TAG, msg);
    }

    public static void error(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }

    public static void logException(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }

    public static void printException(Throwable t) {
        Log.e(TAG, String.valueOf(t), t);
    }

    public static void errorStack(Throwable t) {
        Log.e(TAG, Log.getStackTraceString(t));
    }

    public static void debugStack(Throwable t) {
        Log.d(TAG, Log.getStackTraceString(t));
    }

    public static void verboseStack(Throwable t) {
        Log.v(TAG, Log.getStackTraceString(t));
    }
}
