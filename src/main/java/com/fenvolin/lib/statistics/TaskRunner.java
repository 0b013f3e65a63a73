package com.fenvolin.lib.statistics;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs the identity (suid) work of the statistics library one job at a time on a daemon thread
 * named "kd-task".
 */
public final class TaskRunner {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "kd-task");
            t.setDaemon(true);
            return t;
        }
    });

    private TaskRunner() {
    }

    public static void execute(Runnable runnable) {
        if (runnable != null) {
            EXECUTOR.execute(runnable);
        }
    }
}
