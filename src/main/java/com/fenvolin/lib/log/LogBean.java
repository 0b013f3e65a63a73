package com.fenvolin.lib.log;

/**
 * One log record as the loggers hand it to the appenders.
 */
public class LogBean {
    public String className;
    public LogLevel level;
    public String tag;
    public String message;
    public String threadName;
    public ThrowableBean throwableInfo;
    public long timeStamp;

    /** Whether the record was written by the crash logger. */
    public boolean isCrashed() {
        return CrashLogger.CRASH_LOGGER_NAME.equals(tag);
    }
}
