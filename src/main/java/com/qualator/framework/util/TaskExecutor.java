/*
 * Provides one shared executor for background bundle tasks, along with a wrapper that logs around
 * a task. Every thread the executor creates gets a numbered "BundleTaskExecutor #n" name from a
 * shared counter. execute simply hands the runnable to that executor. MarkedRunnable logs its mark
 * name at verbose level before and after the wrapped task runs.
 */
package com.qualator.framework.util;

import com.jalnelix.android.lib.instrument.thread.ShadowExecutors;
import com.jalnelix.android.lib.instrument.thread.ShadowThread;

import java.util.concurrent.Executor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class TaskExecutor {
    private final static ZLogger logger = ZLogger.getDefaultLogger();

    private static final ThreadFactory sThreadFactory = new ThreadFactory() {
        // The counter starts at 1 and getAndIncrement is atomic, so the first thread is named #1,
        // the second #2, and so on, with no duplicates across threads.
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable runnable) {
            return ShadowThread.newThread(runnable, "BundleTaskExecutor #" + this.mCount.getAndIncrement(), "\u200bcom.qualator.framework.util.TaskExecutor$1");
        }
    };
    /**
     * Built with sThreadFactory, so each thread in the pool carries the numbered name.
     */
    public static final Executor THREAD_POOL_EXECUTOR = ShadowExecutors.newCachedThreadPool(sThreadFactory, "\u200bcom.qualator.framework.util.TaskExecutor");

    private TaskExecutor() {

    }

    public static void execute(Runnable runnable) {
        THREAD_POOL_EXECUTOR.execute(runnable);
    }

    public static class MarkedRunnable implements Runnable {
        private Runnable runnable;
        private String markName;

        public MarkedRunnable(Runnable runnable, String markName) {
            this.markName = markName;
            this.runnable = runnable;
        }

        @Override
        public void run() {
            logger.v("before run task, taskName:" + markName);
            // If the wrapped task throws, the exception propagates and the "after" log line is
            // skipped.
            runnable.run();
            logger.v("after run task, taskName:" + markName);
        }
    }
}
