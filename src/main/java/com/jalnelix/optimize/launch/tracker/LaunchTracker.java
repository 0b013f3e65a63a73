package com.jalnelix.optimize.launch.tracker;

import android.os.SystemClock;
import android.util.Log;

/**
 * Times the work the launch page does when its window first gains focus.
 */
public final class LaunchTracker {
    private static final String TAG = "LaunchTracker";
    private static long sFocusBegin;

    private LaunchTracker() {
    }

    public static void beginFocusTrace() {
        sFocusBegin = SystemClock.uptimeMillis();
    }

    public static void endFocusTrace() {
        if (sFocusBegin == 0) {
            return;
        }
        Log.i(TAG, "focus work took " + (SystemClock.uptimeMillis() - sFocusBegin) + " ms");
        sFocusBegin = 0;
    }
}
