package com.jalnelix.wdupdate.lib.util;

/**
 * The update screens' log, written through {@link UpdateLog}.
 */
public class UpdateLogger {

    public static void debug(String msg) {
        UpdateLog.debug(msg);
    }

    public static void info(String msg) {
        UpdateLog.info(msg);
    }

    public static void error(String msg) {
        UpdateLog.error(msg);
    }
}
