package com.fenvolin.lib.statistics.util;

/**
 * Whether the statistics library writes its own debug output.
 */
public final class LogSwitch {
    private static volatile boolean enable;

    private LogSwitch() {
    }

    public static void setEnable(boolean isEnable) {
        enable = isEnable;
    }

    public static boolean isEnable() {
        return enable;
    }
}
