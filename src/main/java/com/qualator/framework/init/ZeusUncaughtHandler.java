package com.qualator.framework.init;

import com.qualator.framework.monitor.MonitorHelper;

/**
 * 框架的未捕获异常处理：上报后交给原来的默认处理器。
 */
public class ZeusUncaughtHandler implements Thread.UncaughtExceptionHandler {
    private final Thread.UncaughtExceptionHandler mDefaultHandler;

    public ZeusUncaughtHandler() {
        mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            MonitorHelper.reportException("uncaught exception in thread " + thread.getName(), ex);
        } catch (Throwable ignored) {
        }
        if (mDefaultHandler != null && mDefaultHandler != this) {
            mDefaultHandler.uncaughtException(thread, ex);
        }
    }
}
