package com.jalnelix.android.wdb.business.tool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs small background jobs (image compressing ...) on a shared pool of worker threads. */
public final class ThreadHelper {
    private ThreadHelper() {}

    private static final ExecutorService POOL =
            Executors.newFixedThreadPool(Math.max(2, Runtime.getRuntime().availableProcessors() - 1));

    public static void execute(Runnable runnable) {
        if (runnable != null) {
            POOL.execute(runnable);
        }
    }
}
