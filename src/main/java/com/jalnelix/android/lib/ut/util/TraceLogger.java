package com.jalnelix.android.lib.ut.util;

/**
 * Logs the tracking library's own failures (see {@link Logger2}).
 */
public final class TraceLogger {

    private TraceLogger() {
    }

    public static void log(String message) {
        Logger2.log(message);
    }
}
