// Stand-in for the privacy sentry library (com.yl.lib): its log, handed on to android.util.Log.
package com.yl.lib.sentry.hook.util;

public class PrivacyLog {
    private static final String TAG = "PrivacySentry";

    public static final class Log {
        public static void i(String msg) {
            android.util.Log.i(TAG, String.valueOf(msg));
        }

        public static void e(String msg) {
            android.util.Log.e(TAG, String.valueOf(msg));
        }
    }
}
