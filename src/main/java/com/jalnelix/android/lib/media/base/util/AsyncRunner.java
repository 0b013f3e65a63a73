package com.jalnelix.android.lib.media.base.util;

import com.jalnelix.android.lib.executor.VExecutorManager;

/**
 * Runs the media pages' work off the main thread (io pool), or posts it to the main thread.
 */
public final class AsyncRunner {

    private AsyncRunner() {
    }

    public static void execute(Runnable task) {
        VExecutorManager.INSTANCE.io().execute(task);
    }

    public static void executeBackground(Runnable task) {
        execute(task);
    }

    public static void run(Runnable task) {
        execute(task);
    }

    public static void runAsync(Runnable task) {
        execute(task);
    }

    public static void runInBackground(Runnable task) {
        execute(task);
    }

    public static void submit(Runnable task) {
        execute(task);
    }

    /**
     * Runs the task on the main thread.
     */
    public static void post(Runnable task) {
        VExecutorManager.INSTANCE.main().execute(task);
    }
}
