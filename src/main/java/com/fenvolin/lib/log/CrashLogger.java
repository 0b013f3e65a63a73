/*
 * Logger subclass that sends everything it logs to a crash-file appender instead of the shared
 * appender registry.
 */
package com.fenvolin.lib.log;

import com.fenvolin.log.appender.CrashFileLogAppender;
import com.fenvolin.log.appender.LogAppender;

import java.util.ArrayList;
import java.util.List;

/**
 *         专用于输出异常信息到文件<br>
 */
class CrashLogger extends Logger {

    public static final String CRASH_LOGGER_NAME = "crashlog";

    public CrashLogger(String name) {
        super(name);
    }

    @Override
    protected List<LogAppender> getAppenderList() {
        // A new appender is built on every call, and it is never registered with AppenderManager.
        List<LogAppender> appenders = new ArrayList<LogAppender>();
        LogAppender appender = new CrashFileLogAppender(CRASH_LOGGER_NAME);
        appenders.add(appender);

        return appenders;
    }
}
