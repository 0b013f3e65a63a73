package com.fenvolin.lib.log;

/**
 * Switches logging on or off and chooses where records go: {@link AppenderManager#APPEND_CONSOLE}
 * or {@link AppenderManager#APPEND_FILE} (flags that may be combined).
 */
public final class LogManager {

    private LogManager() {
    }

    public static void setEnable(boolean enable) {
        LoggerConfig.setEnable(enable);
    }

    /** Registers the appenders of the flags. */
    public static void setLogLevel(int appenderFlags) {
        LoggerConfig.registerAppender(appenderFlags);
    }
}
