package com.fenvolin.net;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The request pools: one for the requests the app rests on, one for the rest. Waiting tasks are
 * ordered by priority; a task that a full pool refuses runs on an overflow pool.
 */
final class ThreadExecutors {
    private static final ExecutorService OVERFLOW = Executors.newCachedThreadPool(ThreadPoolConfig.buildThreadFactory());

    private static final RejectedExecutionHandler TO_OVERFLOW = new RejectedExecutionHandler() {
        @Override
        public void rejectedExecution(Runnable task, ThreadPoolExecutor executor) {
            if (!executor.isShutdown()) {
                OVERFLOW.execute(task);
            }
        }
    };

    static final Executor CORE_REQUEST_THREAD_POOL = newPool();

    static final Executor NORMAL_REQUEST_THREAD_POOL = newPool();

    private ThreadExecutors() {
    }

    private static Executor newPool() {
        ThreadPoolConfig.ThreadPoolType type = ThreadPoolConfig.ThreadPoolType.IO_BUSY;
        int core = ThreadPoolConfig.getCoreThreadPoolCount(type);
        int max = Math.max(core, ThreadPoolConfig.getMaxThreadPoolCount(type));
        BlockingQueue<Runnable> queue = ThreadPoolConfig.buildWaitingQueue(type);
        ThreadPoolExecutor pool = new ThreadPoolExecutor(core, max, 30, TimeUnit.SECONDS, queue,
                ThreadPoolConfig.buildThreadFactory(), TO_OVERFLOW);
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }
}
