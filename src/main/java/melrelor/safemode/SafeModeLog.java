/*
 * Writes safe-mode messages to Android's error log under the tag SafeMode, but only when
 * SafeModeConfig's debug flag is on; logIfEnabled lets the caller pass that flag directly.
 */
package melrelor.safemode;

import android.util.Log;

import com.jalnelix.android.lib.safemode.core.SafeModeConfig;

public final class SafeModeLog {
    public static final String TAG = "SafeMode";

    private SafeModeLog() {
        throw new RuntimeException("Stub!");
    }

    public static void log(String message) {
        logIfEnabled(message, SafeModeConfig.getInstance().getDebug());
    }

    public static void logIfEnabled(String message, boolean enable) {
        if (enable) {
            Log.e("SafeMode", "SafeMode\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014\u2014> " + message);
        }

    }
}
