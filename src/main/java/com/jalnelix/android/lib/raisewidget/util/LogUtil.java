package com.jalnelix.android.lib.raisewidget.util;

import android.util.Log;

/**
 * The widget library's log: the message parts are joined with spaces, a throwable among them is
 * written with its stack trace.
 */
public final class LogUtil {

    private LogUtil() {
    }

    public static void e(String tag, Object... parts) {
        StringBuilder message = new StringBuilder();
        for (Object part : parts) {
            if (message.length() > 0) {
                message.append(' ');
            }
            message.append(part instanceof Throwable ? Log.getStackTraceString((Throwable) part) : String.valueOf(part));
        }
        Log.e(tag, message.toString());
    }
}
