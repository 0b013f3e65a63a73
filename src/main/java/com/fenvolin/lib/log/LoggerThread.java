package com.fenvolin.lib.log;

import com.fenvolin.log.appender.LogAppender;
import com.jalnelix.android.lib.instrument.thread.ShadowExecutors;

import java.util.concurrent.ExecutorService;

/**
 * Writes the records of asynchronous appenders on one background thread, in the order they came.
 */
final class LoggerThread {
    private static final LoggerThread INSTANCE = new LoggerThread();

    private final ExecutorService executor =
            ShadowExecutors.newSingleThreadExecutor("\u200bcom.fenvolin.lib.log.LoggerThread");

    private LoggerThread() {
    }

    static LoggerThread getInstance() {
        return INSTANCE;
    }

    /** Queues the record for the registered appender of that name. */
    void appendLog(final String appendName, final LogBean logBean) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                LogAppender appender = AppenderManager.getAppender(appendName);
                if (appender == null) {
                    PrivateLogger.error("no appender named " + appendName);
                    return;
                }
                try {
                    appender.appendLog(logBean);
                } catch (Exception e) {
                    PrivateLogger.error("output log error", e);
                }
            }
        });
    }
}
