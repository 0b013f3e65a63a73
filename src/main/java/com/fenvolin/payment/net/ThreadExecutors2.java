/*
 * Builds two shared thread pools when the class loads: an IO pool whose sizes and queue come from
 * ThreadPoolConfig, and a four-thread pool that takes queued tasks in comparator order.
 */
package com.fenvolin.payment.net;

import com.jalnelix.android.lib.instrument.thread.ShadowThreadPoolExecutor;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class ThreadExecutors2 {
    private static final int KEEP_ALIVE_SECONDS = 10;
    public static ExecutorService ioExecutor;
    public static ExecutorService priorityExecutor;

    static {
        BlockingQueue ioAlternateQueue = ThreadPoolConfig.createTaskQueue(ThreadPoolConfig.ThreadPoolType.IO_BUSY);
        // DiscardOldestPolicy drops the oldest queued task to make room when the pool rejects a
        // new one.
        ioExecutor = ShadowThreadPoolExecutor.newOptimizedThreadPoolExecutor(ThreadPoolConfig.getPoolSize(ThreadPoolConfig.ThreadPoolType.IO_BUSY), ThreadPoolConfig.getMaxPoolSize(ThreadPoolConfig.ThreadPoolType.IO_BUSY), 10L, TimeUnit.SECONDS, ioAlternateQueue, ThreadPoolConfig.createThreadFactory(), new ThreadPoolExecutor.DiscardOldestPolicy(), "\u200bcom.fenvolin.payment.net.ThreadExecutors");


        // PriorityBlockingQueue is unbounded, so 60 is only its starting capacity; core and
        // maximum size are both 4, so the pool never grows past four threads.
        priorityExecutor = ShadowThreadPoolExecutor.newOptimizedThreadPoolExecutor(4, 4, 10L, TimeUnit.SECONDS, new PriorityBlockingQueue(60, new ThreadPoolConfig.TaskPriorityComparator()), new ThreadPoolExecutor.DiscardOldestPolicy(), "\u200bcom.fenvolin.payment.net.ThreadExecutors");
    }
}
