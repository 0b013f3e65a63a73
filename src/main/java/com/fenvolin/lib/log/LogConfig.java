package com.fenvolin.lib.log;

/**
 * Whether debug output is wanted: logging is on (see {@link LoggerConfig#isEnable()}).
 */
public final class LogConfig {

    private LogConfig() {
    }

    public static boolean isDebugEnabled() {
        return LoggerConfig.isEnable();
    }
}
