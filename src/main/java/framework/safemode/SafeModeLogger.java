/*
 * Writes safe-mode messages at error level under the tag SafeMode, prefixed by the tag, a run of
 * dashes and '>'. log writes only while SafeModeConfigStore reports safe mode enabled.
 */
package framework.safemode;

import android.util.Log;

import com.jalnelix.android.lib.safemode.core.SafeModeConfigStore;

public final class SafeModeLogger {

    private SafeModeLogger() {
        throw new RuntimeException("Stub!");
    }

    public static final String TAG = "SafeMode";

    public static void log(String msg) {
        logWhen(msg, SafeModeConfigStore.getInstance().isEnabled());
    }

    public static void logWhen(String msg, boolean shouldLog) {
        if (shouldLog) {
            Log.e(TAG, TAG + "\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014> " + msg);
        }
    }
}
