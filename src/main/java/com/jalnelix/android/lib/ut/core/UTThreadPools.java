/*
 * Holds the library's fixed-size executors and a main-thread Handler as static singletons created
 * when the class loads. ReportUploader runs its upload tasks on the three-thread report pool and
 * sizes its queue drains from that pool's core size, and runOnMainThread delivers callbacks to the
 * UI thread. Every pool has equal core and maximum sizes, so thread counts do not change.
 */
package com.jalnelix.android.lib.ut.core;

import android.os.Handler;
import android.os.Looper;

import com.jalnelix.android.lib.instrument.thread.ShadowExecutors;
import com.jalnelix.android.lib.instrument.thread.ShadowThreadPoolExecutor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 线程池管理器
 */
public class UTThreadPools {
    /**
     * Bound to the main Looper when the class loads, so anything posted to it runs on the UI
     * thread.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private static final int asyncPoolSize = 1;
    /**
     * Changing this also changes ReportUploader's drain size, which multiplies
     * getReportCorePoolSize by the batch count: 3 threads with a batch of 10 drain 30 entries per
     * pass.
     */
    private static final int reportPoolSize = 3;

    /**
     * A single thread over an unbounded FIFO queue, so tasks run one at a time in submission
     * order.
     */
    private static final ThreadPoolExecutor asyncExecutor = ShadowThreadPoolExecutor.newOptimizedThreadPoolExecutor(
        asyncPoolSize,
        asyncPoolSize,
        0,
        TimeUnit.MILLISECONDS,
        new LinkedBlockingQueue<Runnable>(),
        new UTThreadFactory("ASYNC"),
        "\u200bcom.jalnelix.android.lib.ut.core.UTExecutors");

    // 使用优先级队列
    private static final ThreadPoolExecutor reportExecutor = ShadowThreadPoolExecutor.newOptimizedThreadPoolExecutor(
        reportPoolSize,
        reportPoolSize,
        0,
        TimeUnit.MILLISECONDS,
        new PriorityBlockingQueue<Runnable>(),
        new UTThreadFactory("REPORT"),
        "\u200bcom.jalnelix.android.lib.ut.core.UTExecutors");

    private static final ThreadPoolExecutor commitClickExecutor = ShadowThreadPoolExecutor.newOptimizedThreadPoolExecutor(
        asyncPoolSize,
        asyncPoolSize,
        0,
        TimeUnit.MILLISECONDS,
        new LinkedBlockingQueue<Runnable>(),
        new UTThreadFactory("COMMIT-CLICK-PAGE"),
        "\u200bcom.jalnelix.android.lib.ut.core.UTExecutors");

    private static final ThreadPoolExecutor commitExecutor = ShadowThreadPoolExecutor.newOptimizedThreadPoolExecutor(
        reportPoolSize,
        reportPoolSize,
        0,
        TimeUnit.MILLISECONDS,
        new LinkedBlockingQueue<Runnable>(),
        new UTThreadFactory("COMMIT"),
        "\u200bcom.jalnelix.android.lib.ut.core.UTExecutors");

    private static final ExecutorService mmapReadExecutor = ShadowExecutors.newFixedThreadPool(1,
        new UTThreadFactory("MMAP-READ"),
        "\u200bcom.jalnelix.android.lib.ut.core.UTExecutors");
    /**
     * Also one thread, but over a PriorityBlockingQueue, so waiting write tasks are ordered by
     * priority rather than by submission. A PriorityBlockingQueue without a comparator requires
     * the queued tasks to be Comparable.
     */
    private static final ExecutorService mmapWriteExecutor = ShadowThreadPoolExecutor.newOptimizedThreadPoolExecutor(
        1,
        1,
        0,
        TimeUnit.MILLISECONDS,
        new PriorityBlockingQueue<Runnable>(),
        new UTThreadFactory("MMAP-WRITE"),
        "\u200bcom.jalnelix.android.lib.ut.core.UTExecutors");

    /**
     * Throwing here also prevents creating an instance through reflection.
     */
    private UTThreadPools() {
        throw new RuntimeException("can not be a instance!");
    }

    public static synchronized Handler getMainHandler() {
        return mainHandler;
    }

    public static ThreadPoolExecutor getAsyncExecutor() {
        return asyncExecutor;
    }

    /**
     * 获取支持优先级的上报线程池
     */
    public static ThreadPoolExecutor getReportExecutor() {
        // The pool's PriorityBlockingQueue has no comparator, so tasks queued while all threads
        // are busy must be Comparable; ReportUploader submits PriorityRunnable instances. Because
        // the queue is unbounded, the pool never grows past its three core threads.
        return reportExecutor;
    }

    public static ThreadPoolExecutor getCommitExecutor() {
        return commitExecutor;
    }

    public static ThreadPoolExecutor getCommitClickExecutor() {
        return commitClickExecutor;
    }

    public static ExecutorService getMmapReadExecutor() {
        return mmapReadExecutor;
    }

    public static ExecutorService getMmapWriteExecutor() {
        return mmapWriteExecutor;
    }

    /**
     * 获取当前活跃线程数
     */
    public static synchronized int getReportActiveCount() {
        return reportExecutor.getActiveCount();
    }

    /**
     * 获取空闲线程数
     */
    public static synchronized int getReportIdleCount() {
        // With 3 core threads and 1 running a task, this returns 2. The value is a snapshot and
        // can be stale as soon as it returns.
        return reportExecutor.getCorePoolSize() - reportExecutor.getActiveCount();
    }

    /**
     * 获取上报线程池核心线程数
     */
    public static synchronized int getReportCorePoolSize() {
        // ReportUploader reads this on each pass to size its drain.
        return reportExecutor.getCorePoolSize();
    }

    public static boolean isMainThread() {
        return (Thread.currentThread() == Looper.getMainLooper().getThread());
    }

    public static void runOnMainThread(Runnable command) {
        // A null command is ignored. On the main thread the command runs inline before this method
        // returns; from any other thread it is posted and runs later, so callers cannot assume it
        // has already run.
        if (command == null) return;
        if (isMainThread()) {
            command.run();
        } else {
            getMainHandler().post(command);
        }
    }
}
