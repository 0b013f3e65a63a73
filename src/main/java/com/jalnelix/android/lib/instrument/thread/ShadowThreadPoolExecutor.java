/*
 * Static factories that build java.util.concurrent.ThreadPoolExecutor instances in two families.
 * The newThreadPoolExecutor overloads pass every pool argument straight through and only replace
 * the thread factory with a NamedThreadFactory built from the prefix, wrapping the caller's
 * factory when one is given. The newOptimizedThreadPoolExecutor overloads build the pool the same
 * way, with or without that prefix wrapping, and then let core threads expire after keepAliveTime
 * whenever it is positive. No state is kept between calls; each call returns a new, independent
 * executor.
 */
package com.jalnelix.android.lib.instrument.thread;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ShadowThreadPoolExecutor {

    /**
     * Without a handler argument the executor uses its default AbortPolicy, so a task submitted
     * after shutdown, or while the pool is at maximumPoolSize and the queue is full, throws
     * RejectedExecutionException.
     */
    public static ThreadPoolExecutor newThreadPoolExecutor(int corePoolSize, int maximumPoolSize,
            long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue,
            String prefix) {
        return new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue,
                new NamedThreadFactory(prefix));
    }

    /**
     * The caller's factory is not given to the executor directly; it is handed to
     * NamedThreadFactory together with the prefix.
     */
    public static ThreadPoolExecutor newThreadPoolExecutor(int corePoolSize, int maximumPoolSize,
            long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue,
            ThreadFactory threadFactory, String prefix) {
        return new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue,
                new NamedThreadFactory(threadFactory, prefix));
    }

    /**
     * The caller's handler decides what happens to rejected tasks, while threads still come from a
     * NamedThreadFactory built from the prefix alone.
     */
    public static ThreadPoolExecutor newThreadPoolExecutor(int corePoolSize, int maximumPoolSize,
            long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue,
            RejectedExecutionHandler handler, String prefix) {
        return new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue,
                new NamedThreadFactory(prefix), handler);
    }

    public static ThreadPoolExecutor newThreadPoolExecutor(int corePoolSize, int maximumPoolSize,
            long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue,
            ThreadFactory threadFactory, RejectedExecutionHandler handler, String prefix) {
        return new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue,
                new NamedThreadFactory(threadFactory, prefix), handler);
    }

    /**
     * Core threads normally stay alive while idle; here they may time out too, so an idle pool can
     * shrink to zero threads and start new ones when the next task arrives.
     */
    public static ThreadPoolExecutor newOptimizedThreadPoolExecutor(int corePoolSize, int maximumPoolSize,
            long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue) {
        // The constructor throws IllegalArgumentException for a negative corePoolSize or
        // keepAliveTime, a maximumPoolSize of zero or less, or a maximumPoolSize below
        // corePoolSize, and NullPointerException for a null queue, before the timeout flag is set.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
        // allowCoreThreadTimeOut(true) throws IllegalArgumentException unless keepAliveTime is
        // greater than zero, so the flag follows its sign: 30 with TimeUnit.SECONDS lets idle core
        // threads end after 30 seconds, while 0 keeps them alive and avoids the exception.
        executor.allowCoreThreadTimeOut(keepAliveTime > 0);
        return executor;
    }

    public static ThreadPoolExecutor newOptimizedThreadPoolExecutor(int corePoolSize, int maximumPoolSize,
            long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue,
            ThreadFactory threadFactory) {
        // Threads come straight from the caller's factory with no prefix wrapping; rejections use
        // the default AbortPolicy.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
        executor.allowCoreThreadTimeOut(keepAliveTime > 0);
        return executor;
    }

    public static ThreadPoolExecutor newOptimizedThreadPoolExecutor(int corePoolSize, int maximumPoolSize,
            long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue,
            RejectedExecutionHandler handler) {
        // Uses the executor's default thread factory, Executors.defaultThreadFactory, with the
        // caller's rejection handler.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, handler);
        executor.allowCoreThreadTimeOut(keepAliveTime > 0);
        return executor;
    }

    public static ThreadPoolExecutor newOptimizedThreadPoolExecutor(int corePoolSize, int maximumPoolSize,
            long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue,
            ThreadFactory threadFactory, RejectedExecutionHandler handler) {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit,
                workQueue, threadFactory, handler);
        executor.allowCoreThreadTimeOut(keepAliveTime > 0);
        return executor;
    }

    public static ThreadPoolExecutor newOptimizedThreadPoolExecutor(int corePoolSize, int maximumPoolSize,
            long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue,
            String prefix) {
        // Combines the prefix-based NamedThreadFactory with core-thread timeout; rejections use
        // the default AbortPolicy.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit,
                workQueue, new NamedThreadFactory(prefix));
        executor.allowCoreThreadTimeOut(keepAliveTime > 0);
        return executor;
    }

    public static ThreadPoolExecutor newOptimizedThreadPoolExecutor(int corePoolSize, int maximumPoolSize,
            long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue,
            ThreadFactory threadFactory, String prefix) {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit,
                workQueue, new NamedThreadFactory(threadFactory, prefix));
        executor.allowCoreThreadTimeOut(keepAliveTime > 0);
        return executor;
    }

    public static ThreadPoolExecutor newOptimizedThreadPoolExecutor(int corePoolSize, int maximumPoolSize,
            long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue,
            RejectedExecutionHandler handler, String prefix) {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit,
                workQueue, new NamedThreadFactory(prefix), handler);
        executor.allowCoreThreadTimeOut(keepAliveTime > 0);
        return executor;
    }

    /**
     * Most general optimized form: the caller's factory is wrapped with the prefix and the
     * caller's handler receives rejected tasks.
     */
    public static ThreadPoolExecutor newOptimizedThreadPoolExecutor(int corePoolSize, int maximumPoolSize,
            long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue,
            ThreadFactory threadFactory, RejectedExecutionHandler handler, String prefix) {
        ThreadPoolExecutor executor = new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, unit,
                workQueue, new NamedThreadFactory(threadFactory, prefix), handler);
        executor.allowCoreThreadTimeOut(keepAliveTime > 0);
        return executor;
    }
}
