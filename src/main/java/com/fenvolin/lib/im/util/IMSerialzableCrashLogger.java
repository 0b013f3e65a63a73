/*
 * Specialises IMSerialzableLogger so its output goes only to one crash file appender named
 * crashlog; each getAppenderList call builds a new one-element list.
 */
package com.fenvolin.lib.im.util;

import com.fenvolin.log.appender.CrashFileLogAppender;
import com.fenvolin.log.appender.LogAppender;

import java.util.ArrayList;
import java.util.List;

class IMSerialzableCrashLogger extends IMSerialzableLogger {

    public static final String CRASH_LOGGER_NAME = "crashlog";

    public IMSerialzableCrashLogger(String name) {
        super(name);
    }

    @Override
    protected List<LogAppender> getAppenderList() {
        List<LogAppender> list = new ArrayList<LogAppender>();
        list.add(new CrashFileLogAppender(CRASH_LOGGER_NAME));
        return list;
    }
}
