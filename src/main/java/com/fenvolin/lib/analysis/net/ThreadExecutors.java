package com.fenvolin.lib.analysis.net;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The request thread pools. Both order waiting tasks by priority, then sequence; a task refused
 * by a full pool runs on an unbounded overflow executor instead of being dropped.
 */
final class ThreadExecutors {

    private static final ExecutorService OVERFLOW_EXECUTOR =
            Executors.newCachedThreadPool(ThreadPoolConfig.buildThreadFactory());

    private static final RejectedExecutionHandler OVERFLOW_HANDLER = new RejectedExecutionHandler() {
        @Override
        public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            if (!executor.isShutdown()) {
                OVERFLOW_EXECUTOR.execute(r);
            }
        }
    };

    /** For the requests the app depends on. */
    static final Executor CORE_REQUEST_THREAD_POOL = create();

    /** For everything else. */
    static final Executor NORMAL_REQUEST_THREAD_POOL = create();

    private ThreadExecutors() {
    }

    private static Executor create() {
        ThreadPoolConfig.ThreadPoolType type = ThreadPoolConfig.ThreadPoolType.IO_BUSY;
        int core = ThreadPoolConfig.getCoreThreadPoolCount(type);
        int max = Math.max(core, ThreadPoolConfig.getMaxThreadPoolCount(type));
        BlockingQueue<Runnable> queue = ThreadPoolConfig.buildWaitingQueue(type);
        ThreadPoolExecutor executor = new ThreadPoolExecutor(core, max, 30, TimeUnit.SECONDS, queue,
                ThreadPoolConfig.buildThreadFactory(), OVERFLOW_HANDLER);
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }
}
