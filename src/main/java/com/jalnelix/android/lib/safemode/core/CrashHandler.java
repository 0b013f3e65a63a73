/*
 * Installs itself as the process-wide default uncaught-exception handler: it logs the current
 * lifecycle and the formatted stack trace, hands the trace to
 * SafeModeUtils.saveLaunchDataAndRepair, then either delegates to a chained handler or kills the
 * process. Callers build it with create(), optionally chain the previous handler through
 * setOriginalHandler(), then call install(). The static lifecycle is shared across instances and
 * set from other code, such as LaunchMonitor switching it to RUNTIME.
 */
package com.jalnelix.android.lib.safemode.core;

import java.io.PrintWriter;
import java.io.StringWriter;

import melrelor.safemode.SafeModeLog;
import melrelor.safemode.SafeModeUtils;
import melrelor.safemode.UncaughtHandlers;

public final class CrashHandler implements Thread.UncaughtExceptionHandler {

    private Thread.UncaughtExceptionHandler originalHandler;

    private static volatile Lifecycle lifecycle;

    private String stackTrace;

    private CrashHandler() {

    }

    public static CrashHandler create(){
        return new CrashHandler();
    }

    public CrashHandler setOriginalHandler(Thread.UncaughtExceptionHandler originalHandler) {
        this.originalHandler = originalHandler;
        return this;
    }

    public static synchronized void setLifecycle(Lifecycle lifeCycle) {
        lifecycle = lifeCycle;
    }

    public void install() {
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {

        SafeModeLog.log("uncaughtException lifecycle: " + lifecycle);

        // Kept in a field so the last crash's trace stays on the instance after logging.
        stackTrace = formatStackTrace(throwable);

        SafeModeLog.log("stack trace :\n" + stackTrace + "\n");

        SafeModeUtils.saveLaunchDataAndRepair(String.valueOf(stackTrace));

        // Delegation happens only to a custom chained handler; with none chained, or when
        // UncaughtHandlers recognises it as the system one, the process is killed here instead.
        if (originalHandler != null) {
            if (UncaughtHandlers.isSystemUncaughtHandler(originalHandler)) {
                killApp();
            } else {
                originalHandler.uncaughtException(thread, throwable);
            }
        } else {
            killApp();
        }
    }

    /**
     * Kills this process by its own pid, then calls System.exit with status 10.
     */
    private void killApp() {
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }

    /**
     * Writes the full printStackTrace output, including any "Caused by" chain, into an in-memory
     * writer; flush runs before the buffer is read.
     */
    private String formatStackTrace(Throwable e) {

        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        e.printStackTrace(pw);
        pw.flush();

        return sw.toString();
    }
}
