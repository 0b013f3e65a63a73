package com.fenvolin.lib.log;

/**
 * Records a caught crash in the crash log, noting whether the app was in the background.
 */
public final class CrashReporter {

    private CrashReporter() {
    }

    public static void report(String message, boolean inBackground) {
        LoggerFactory.getLogger(CrashLogger.CRASH_LOGGER_NAME)
                .e((inBackground ? "[background]" : "[foreground]") + message);
    }
}
