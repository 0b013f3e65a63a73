package com.jalnelix.android.lib.crash;

import android.content.Context;
import android.os.FileObserver;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

/**
 * ANR capture below API 21: watches the system's traces file, and when it is written while this
 * process runs, records the main thread's stack in an ANR tombstone.
 */
final class AnrHandler {
    static final int CRASH_TYPE = 3;
    private static final AnrHandler INSTANCE = new AnrHandler();

    private FileObserver observer;
    private long lastTime;

    private AnrHandler() {
    }

    static AnrHandler getInstance() {
        return INSTANCE;
    }

    void initialize(Context context, final int pid, final String processName, final String appId,
                    final String appVersion, final String logDir, boolean dumpCpuInfo, int timeout,
                    int retryDelay, int bufferSize, final boolean saveMainStack, final ICrashCallback callback) {
        if (observer != null) {
            return;
        }
        final long minInterval = Math.max(timeout, 1) * 1000L;
        observer = new FileObserver("/data/anr/", FileObserver.CLOSE_WRITE) {
            @Override
            public void onEvent(int event, String path) {
                if (path == null || !path.contains("trace")) {
                    return;
                }
                long now = System.currentTimeMillis();
                if (now - lastTime < minInterval) {
                    return;
                }
                lastTime = now;
                Thread main = Looper.getMainLooper().getThread();
                StringBuilder stack = new StringBuilder();
                if (saveMainStack) {
                    for (StackTraceElement frame : main.getStackTrace()) {
                        stack.append("    at ").append(frame).append('\n');
                    }
                }
                String file = TombstoneWriter.write(logDir, "anr", TombstoneManager.SUFFIX_ANR, now, appId,
                        appVersion, pid, Process.myTid(), main.getName(), processName == null ? "unknown" : processName,
                        "main thread stack", stack.toString());
                if (file != null && callback != null) {
                    try {
                        callback.onCrash(CRASH_TYPE, file, null, now - WDCrash.getInitTime());
                    } catch (Exception e) {
                        Log.w("WDCrash", "anr callback failed", e);
                    }
                }
            }
        };
        observer.startWatching();
    }
}
