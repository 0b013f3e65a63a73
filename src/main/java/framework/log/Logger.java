package framework.log;

import android.util.Log;

/**
 * Tagged debug log of the bubble editor.
 */
public final class Logger {

    private Logger() {
    }

    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}
