package com.jalnelix.android.lib.crash;

import android.os.Process;
import android.util.Log;

import java.util.Map;
import java.util.regex.Pattern;

/**
 * Catches uncaught Java exceptions: writes a tombstone ("java stacktrace", and the other threads
 * when asked), tells the callback, closes the activities when monitored, then hands the exception
 * to the handler that was there before.
 */
final class JavaCrashHandler implements Thread.UncaughtExceptionHandler {
    static final int CRASH_TYPE = 1;
    private static final JavaCrashHandler INSTANCE = new JavaCrashHandler();

    private int pid;
    private String processName;
    private String appId;
    private String appVersion;
    private String logDir;
    private boolean ignoreActivityMonitor;
    private boolean saveDump;
    private int traceDepth;
    private Pattern[] threadFilters;
    private ICrashCallback callback;
    private Thread.UncaughtExceptionHandler previous;

    private JavaCrashHandler() {
    }

    static JavaCrashHandler getInstance() {
        return INSTANCE;
    }

    void initialize(int pid, String processName, String appId, String appVersion, String logDir,
                    boolean ignoreActivityMonitor, int timeout, int retryDelay, int bufferSize,
                    boolean saveDump, boolean saveLogcat, int traceDepth, String[] threadFilters,
                    ICrashCallback callback) {
        this.pid = pid;
        this.processName = processName == null ? "unknown" : processName;
        this.appId = appId;
        this.appVersion = appVersion;
        this.logDir = logDir;
        this.ignoreActivityMonitor = ignoreActivityMonitor;
        this.saveDump = saveDump;
        this.traceDepth = traceDepth;
        this.callback = callback;
        if (threadFilters != null) {
            this.threadFilters = new Pattern[threadFilters.length];
            for (int i = 0; i < threadFilters.length; i++) {
                this.threadFilters[i] = Pattern.compile(threadFilters[i]);
            }
        }
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        if (current != this) {
            previous = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            handle(thread, throwable);
        } catch (Throwable e) {
            WDCrash.getLogger().e("WDCrash", "java crash handling failed", e);
        }
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        } else {
            Process.killProcess(Process.myPid());
            System.exit(10);
        }
    }

    private void handle(Thread thread, Throwable throwable) throws Exception {
        long crashTime = System.currentTimeMillis();
        String path = TombstoneWriter.write(logDir, "java", TombstoneManager.SUFFIX_JAVA, crashTime, appId,
                appVersion, pid, Process.myTid(), thread.getName(), processName,
                "java stacktrace", Log.getStackTraceString(throwable));
        if (path != null && saveDump) {
            String others = otherThreads(thread);
            if (!others.isEmpty()) {
                TombstoneManager.appendSection(path, "other threads", others);
            }
        }
        if (!ignoreActivityMonitor) {
            ActivityMonitor.getInstance().finishAllActivities();
        }
        if (callback != null && path != null) {
            callback.onCrash(CRASH_TYPE, path, null, crashTime - WDCrash.getInitTime());
        }
    }

    private String otherThreads(Thread crashed) {
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
            Thread thread = entry.getKey();
            if (thread == crashed || !matches(thread.getName())) {
                continue;
            }
            builder.append("\"").append(thread.getName()).append("\" tid=").append(thread.getId())
                    .append(' ').append(thread.getState()).append('\n');
            StackTraceElement[] frames = entry.getValue();
            int depth = traceDepth > 0 ? Math.min(traceDepth, frames.length) : frames.length;
            for (int i = 0; i < depth; i++) {
                builder.append("    at ").append(frames[i]).append('\n');
            }
            builder.append('\n');
        }
        return builder.toString().trim();
    }

    private boolean matches(String name) {
        if (threadFilters == null) {
            return true;
        }
        for (Pattern filter : threadFilters) {
            if (filter.matcher(name).matches()) {
                return true;
            }
        }
        return false;
    }
}
