package melrelor.logging;

import android.util.Log;

/**
 * Log of the live room's effects and players.
 */
public final class LiveLog {

    private static final String TAG = "WDLive";

    private LiveLog() {
    }

    public static void info(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void error(String message) {
        Log.e(TAG, String.valueOf(message));
    }
}
