package com.jalnelix.securelauncher.log;

import android.util.Log;

/**
 * The secure-launch mode's log lines.
 */
public final class SecureLauncherLog {
    private static final String TAG = "SecureLauncher";

    private SecureLauncherLog() {
    }

    public static void log(String message) {
        Log.i(TAG, String.valueOf(message));
    }
}
