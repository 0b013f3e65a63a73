package com.fenvolin.lib.statistics;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs short one-off jobs of the analysis library (config dialogs, uploads) off the main thread, one at a time in submission order.
 * The worker is a daemon thread named "analysis-async", so it never keeps the process alive.
 */
public final class AsyncExecutor {

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "analysis-async");
            t.setDaemon(true);
            return t;
        }
    });

    private AsyncExecutor() {
    }

    /** Queues the job; a null job is ignored. */
    public static void execute(Runnable runnable) {
        if (runnable != null) {
            EXECUTOR.execute(runnable);
        }
    }

    public static ExecutorService getExecutor() {
        return EXECUTOR;
    }
}
