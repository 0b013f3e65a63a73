package com.jalnelix.android.lib.taskgraph;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shared executors for work the startup hands off the main thread.
 */
public final class TaskExecutors {
    private static volatile TaskExecutors sInstance;

    private final ExecutorService backgroundExecutor;

    private TaskExecutors() {
        int cores = Math.max(2, Math.min(4, Runtime.getRuntime().availableProcessors()));
        ThreadPoolExecutor executor = new ThreadPoolExecutor(cores, cores, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger();

            @Override
            public Thread newThread(Runnable r) {
                Thread thread = new Thread(r, "taskgraph-bg-" + count.incrementAndGet());
                thread.setDaemon(true);
                return thread;
            }
        });
        executor.allowCoreThreadTimeOut(true);
        backgroundExecutor = executor;
    }

    public static TaskExecutors getInstance() {
        if (sInstance == null) {
            synchronized (TaskExecutors.class) {
                if (sInstance == null) {
                    sInstance = new TaskExecutors();
                }
            }
        }
        return sInstance;
    }

    public ExecutorService getBackgroundExecutor() {
        return backgroundExecutor;
    }
}
