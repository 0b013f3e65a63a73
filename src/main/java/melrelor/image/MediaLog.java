/*
 * Sends log messages and exception stack traces to android.util.Log under one tag, gated by the
 * logEnabled flag, which nothing in this class changes. Empty or null messages are dropped.
 */
package melrelor.image;

import android.text.TextUtils;
import android.util.Log;

public class MediaLog {
    public static final String TAG = "MediaKitLOG";
    private static boolean logEnabled = true;
    private static boolean traceEnabled = true;

    public static final void verbose(String str) {
        if (logEnabled && !TextUtils.isEmpty(str)) {
            Log.v(TAG, str);
        }
    }

    public static final void debug(String str) {
        if (logEnabled && !TextUtils.isEmpty(str)) {
            Log.d(TAG, str);
        }
    }

    /**
     * Logs the full stack trace at warning level, as warnStack below also does.
     */
    public static final void warnException(Exception exc) {
        if (logEnabled) {
            Log.w(TAG, Log.getStackTraceString(exc));
        }
    }

    public static final void info(String str) {
        if (logEnabled && !TextUtils.isEmpty(str)) {
            Log.i(TAG, str);
        }
    }

    public static final void warn(String str) {
        if (logEnabled && !TextUtils.isEmpty(str)) {
            Log.w(TAG, str);
        }
    }

    public static final void warnStack(Exception exc) {
        if (logEnabled) {
            Log.w(TAG, Log.getStackTraceString(exc));
        }
    }

    public static final void error(Exception exc) {
        if (logEnabled) {
            Log.e(TAG, Log.getStackTraceString(exc));
        }
    }

    public static final void errorMessage(String str) {
        // The text is wrapped in a new Exception so the error log also shows the call stack at
        // this point; error still checks logEnabled.
        if (!TextUtils.isEmpty(str)) {
            error(new Exception(str));
        }
    }

    public static final void throwIfDebug(String str) {
        // Throws only when MediaEnvironment reports a debuggable build; otherwise the message is
        // dropped without being logged.
        if (com.jalnelix.android.lib.media.mediakit.MediaEnvironment.isDebuggable()) {
            throw new RuntimeException(str);
        }
    }
}
