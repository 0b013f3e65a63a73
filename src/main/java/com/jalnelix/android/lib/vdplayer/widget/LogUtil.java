package com.jalnelix.android.lib.vdplayer.widget;

/**
 * Short names for the player's log calls; the lines go out through {@link VDPlayerLogger}.
 */
public class LogUtil {

    public static void i(String tag, String message) {
        VDPlayerLogger.info(tag, message);
    }

    public static void d(String message) {
        VDPlayerLogger.debug(message);
    }

    public static void e(String message) {
        VDPlayerLogger.error(message);
    }

    public static void e(String tag, String message) {
        VDPlayerLogger.error(tag, message);
    }

    public static void e(String message, Throwable e) {
        VDPlayerLogger.error(message, e);
    }
}
