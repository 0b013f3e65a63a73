package com.fenvolin.lib.monitor;

/**
 * Switches of the monitor. In debug mode reports are sent even when logging is on (a developer
 * build), so the reporting itself can be tried out.
 */
public final class AppMonitorConfig {

    private static volatile boolean debug;

    private AppMonitorConfig() {
    }

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean isDebug) {
        debug = isDebug;
    }
}
