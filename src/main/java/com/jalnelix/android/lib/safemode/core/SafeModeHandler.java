/*
 * Catches uncaught exceptions for the whole process once register installs it as the default
 * handler. Each crash is logged with the shared lifecycle value, and its stack trace is sent to
 * the repair service. The exception then goes to the handler given to setPreviousHandler. If there
 * is none, or it is the platform default, the process is killed instead. setPreviousHandler must
 * be called before a crash for chaining to happen.
 */
package com.jalnelix.android.lib.safemode.core;

import android.os.Process;

import java.io.PrintWriter;
import java.io.StringWriter;

import framework.safemode.ExceptionHandlerUtils;
import framework.safemode.SafeModeLogger;
import framework.safemode.SafeModeTools;

public final class SafeModeHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler previousHandler;
    private String stackTrace;
    /**
     * Static, so every instance logs the same value. The watcher sets it to RUNTIME once the
     * launch activity gains window focus.
     */
    private static volatile Lifecycle lifecycle;

    private SafeModeHandler() {}

    public static SafeModeHandler newInstance() {
        return new SafeModeHandler();
    }

    public SafeModeHandler setPreviousHandler(Thread.UncaughtExceptionHandler previousHandler) {
        this.previousHandler = previousHandler;
        return this;
    }

    public static synchronized void setLifecycle(Lifecycle lifecycle) {
        SafeModeHandler.lifecycle = lifecycle;
    }

    public void register() {
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        SafeModeLogger.log("uncaughtException lifecycle: " + lifecycle);

        stackTrace = stackTraceOf(throwable);
        SafeModeLogger.log("stack trace :\n" + stackTrace + "\n");

        SafeModeTools.startRepairService(String.valueOf(stackTrace));

        if (previousHandler != null) {
            if (ExceptionHandlerUtils.isDefaultHandler(previousHandler)) {
                killProcess();
            } else {
                previousHandler.uncaughtException(thread, throwable);
            }
        } else {
            killProcess();
        }
    }

    private void killProcess() {
        Process.killProcess(Process.myPid());
        System.exit(10);
    }

    private String stackTraceOf(Throwable throwable) {
        StringWriter errors = new StringWriter();
        PrintWriter printWriter = new PrintWriter(errors);
        throwable.printStackTrace(printWriter);
        printWriter.flush();
        return errors.toString();
    }
}
