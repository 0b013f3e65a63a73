package com.fenvolin.lib.analysis.log;

/**
 * The switch and default tag of the analysis library's logs: those of the app's logging
 * ({@link com.fenvolin.lib.log.LoggerConfig}).
 */
public final class LoggerConfig {

    private LoggerConfig() {
    }

    public static boolean isEnable() {
        return com.fenvolin.lib.log.LoggerConfig.isEnable();
    }

    public static void setEnable(boolean enable) {
        com.fenvolin.lib.log.LoggerConfig.setEnable(enable);
    }

    public static String getDefaultTAG() {
        return com.fenvolin.lib.log.LoggerConfig.getDefaultTAG();
    }
}
