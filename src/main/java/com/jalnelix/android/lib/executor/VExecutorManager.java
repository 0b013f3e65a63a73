/*
 * Hands out five lazily created executors from one shared instance: a fixed CPU-sized pool, an
 * elastic IO pool, a single-thread serial queue, a pool that starts a thread per task, and the
 * Android main thread. Each getter uses double-checked locking on a volatile field; the pool
 * getters first discard an executor whose underlying pool is shut down or terminated, so the
 * following lines rebuild it. Pools are returned wrapped in SharedExecutorService. initThreadLimit
 * changes limits and clears the cached pools.
 */
package com.jalnelix.android.lib.executor;

import android.os.Process;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 线程管理器
 */
public class VExecutorManager implements ExecutorProvider {

    private static final String LOG_TAG = "VExecutorManager";

    public static final VExecutorManager INSTANCE = new VExecutorManager(java.lang.Runtime.getRuntime().availableProcessors());

    /**
     * Volatile because the getters read these outside the lock in double-checked locking.
     */
    private volatile ExecutorService ioExecutor;
    private volatile ExecutorService cmpExecutor;
    private volatile ExecutorService singleExecutor;
    private volatile ExecutorService newThreadExecutor;
    private volatile Executor mainExecutor;

    // 线程总数限制
    private static int NUM_IO_BOUND_THREADS = 100;
    /**
     * Only assigned here, so the newThread pool's maximum stays 100 even after initThreadLimit.
     */
    private static int NUM_NEW_BOUND_THREADS = 100;
    /**
     * Threshold for Thread.activeCount() in checkThreadCount; initThreadLimit can replace it.
     */
    private static int MAX_THREAD_COUNT = 300;


    /**
     * Set while the thread count is above MAX_THREAD_COUNT, so a sustained excess triggers one
     * trace rather than one per check.
     */
    private AtomicBoolean isTraceThreadCountOverFlow = new AtomicBoolean(false);

    /**
     * Once true it is never cleared, so at most one IO overflow is reported per manager, across
     * pool rebuilds too.
     */
    private AtomicBoolean hasReportOverFlowEvent = new AtomicBoolean(false);

    private volatile OverflowCallback ioOverflowCallback;

    private int cpuNum;

    public VExecutorManager(int cpuNum) {
        this.cpuNum = cpuNum;
    }

    //创建线程总数限制
    public static void initThreadLimit(int MAX_THREAD, int ioLimit) {
        // Clearing the cached pools makes the next io(), computation(), single() or newThread()
        // call build a fresh pool with the new limits; the old pools are not shut down by this
        // method.
        MAX_THREAD_COUNT = MAX_THREAD;
        NUM_IO_BOUND_THREADS = ioLimit;
        INSTANCE.cmpExecutor = null;
        INSTANCE.ioExecutor = null;
        INSTANCE.newThreadExecutor = null;
        INSTANCE.singleExecutor = null;
    }

    public void setIoOverflowCallback(OverflowCallback callback) {
        ioOverflowCallback = callback;
    }

    public int getCpuNum() {
        // Caps the stored count at 8: with 12 processors it returns 8 and the computation pool
        // gets 9 threads; with 4 it returns 4 and the pool gets 5.
        if (this.cpuNum >= 8) {
            this.cpuNum = 8;
        }
        return this.cpuNum;
    }

    @Override
    public ExecutorService computation() {
        //cmpExecutor判空，防止被外层shutdown
        if (isExecutorDisabled(cmpExecutor)) {
            //设置为单例模式
            synchronized (this) {
                if (isExecutorDisabled(cmpExecutor)) {
                    // Nulling the field lets the creation block below rebuild the pool.
                    cmpExecutor = null;
                }
            }
        }
        if (cmpExecutor == null) {
            synchronized (this) {
                // Core and maximum are both the CPU count plus one over an unbounded queue, so the
                // pool never grows past that size and extra tasks wait.
                if (cmpExecutor == null) {
                    // keepAliveTime设置为300s
                    ThreadPoolExecutor executor = new ThreadPoolExecutor(getCpuNum() + 1, getCpuNum() + 1, 300,
                            TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
                            new NamedThreadFactory2(Process.THREAD_PRIORITY_DEFAULT, "Computation", newThreadCallback));
                    // Lets even core threads exit after 300 idle seconds, so an unused pool holds
                    // no threads.
                    executor.allowCoreThreadTimeOut(true);
                    cmpExecutor = new SharedExecutorService(executor);
                }
            }
        }
        return cmpExecutor;
    }

    @Override
    public ExecutorService io() {
        //ioExecutor判空，防止被外层shutdown
        if (isExecutorDisabled(ioExecutor)) {
            //设置为单例模式
            synchronized (this) {
                if (isExecutorDisabled(ioExecutor)) {
                    ioExecutor = null;
                }
            }
        }

        if (ioExecutor == null) {
            synchronized (this) {
                if (ioExecutor == null) {
                    /** 这里使用自定义的线程池，配合MaxCacheQueue，corePoolSize设置为0
                     *  ThreadPoolExecutor执行任务步骤：
                     *  1.如果当前运行数小于corePoolSize，新建线程，并执行任务，这一步需要获取执行锁，耗资源
                     *  2.如果运行数等于或者大于corePoolSize，则尝试将任务加入阻塞队列，如果加入队列成功，为了避免所有的线程都结束了没有处理队列中等待的任务
                     *    再次检查运行数，如果为0，则建了一个非核心线程来执行
                     *  3.运行数大于corePoolSize，且阻塞队列满，如果没达到maximumPoolSize，新建一个线程执行任务，如果达到，则执行reject
                     *
                     *   自定义MaxCacheQueue队列，没有空闲线程时入队失败，从而新建线程
                     *   达到maximumPoolSize后，由拒绝策略将任务入队，并触发回调
                     *
                     */


                    OverFlowBufferThreadPool poolExecutor = new OverFlowBufferThreadPool(0, NUM_IO_BOUND_THREADS,
                            60, TimeUnit.SECONDS,
                            new NamedThreadFactory2(Process.THREAD_PRIORITY_DEFAULT, "IO", newThreadCallback));


                    poolExecutor.allowCoreThreadTimeOut(true);

                    poolExecutor.setOverflowListener(new OverFlowBufferThreadPool.OverflowListener() {
                        @Override
                        public void onOverflow(Runnable r, OverFlowBufferThreadPool threadPoolExecutor) {
                            // The callback is checked first, so overflows while no callback is
                            // registered leave the flag false and the first overflow after
                            // registration is still reported.
                            if (ioOverflowCallback != null && hasReportOverFlowEvent.compareAndSet(false, true)) {
                                // The raw pool is passed, so its MaxCacheQueue is visible and the
                                // dump includes recent task class names.
                                String exeCount = dumpThreadExecutor(threadPoolExecutor);
                                ioOverflowCallback.onOverflow(
                                        r,
                                        threadPoolExecutor,
                                        exeCount);
                                hasReportOverFlowEvent.set(true);
                            }
                        }
                    });

                    ioExecutor = poolExecutor;
                    // Callers receive the wrapper, so their shutdown calls only log, while the
                    // listener keeps working on the unwrapped pool.
                    ioExecutor = new SharedExecutorService(ioExecutor);
                }
            }
        }

        return ioExecutor;
    }

    @Override
    public ExecutorService single() {
        //singleExecutor判空，防止被外层shutdown
        if (isExecutorDisabled(singleExecutor)) {
            //设置为单例模式
            synchronized (this) {
                if (isExecutorDisabled(singleExecutor)) {
                    singleExecutor = null;
                }
            }
        }
        if (singleExecutor == null) {
            synchronized (this) {
                if (singleExecutor == null) {
                    // One thread with an unbounded FIFO queue, so at most one task runs at once
                    // and the rest wait in submission order.
                    singleExecutor = new ThreadPoolExecutor(1, 1, 0L,
                            TimeUnit.MILLISECONDS,
                            new LinkedBlockingQueue<Runnable>(),
                            new NamedThreadFactory2(Process.THREAD_PRIORITY_DEFAULT, "SingleThread", newThreadCallback));

                    singleExecutor = new SharedExecutorService(singleExecutor);
                }
            }
        }
        return singleExecutor;
    }

    @Override
    public ExecutorService newThread() {
        //newThreadExecutor判空，防止被外层shutdown
        if (isExecutorDisabled(newThreadExecutor)) {
            //设置为单例模式
            synchronized (this) {
                if (isExecutorDisabled(newThreadExecutor)) {
                    newThreadExecutor = null;
                }
            }
        }
        if (newThreadExecutor == null) {
            synchronized (this) {
                // A SynchronousQueue holds no tasks: each submission goes to an idle thread or
                // starts a new one, and once 100 threads are busy the default AbortPolicy throws
                // RejectedExecutionException. Keep-alive 0 lets an idle thread exit at once.
                if (newThreadExecutor == null) {
                    // 直接任务入队即新建新线程
                    newThreadExecutor = new ThreadPoolExecutor(0, NUM_NEW_BOUND_THREADS,
                            0L, TimeUnit.MILLISECONDS,
                            new SynchronousQueue<Runnable>(),
                            new NamedThreadFactory2(Process.THREAD_PRIORITY_DEFAULT, "NewThread", newThreadCallback));

                    // 包装为共享的executor，防止被外部shutdown
                    newThreadExecutor = new SharedExecutorService(newThreadExecutor);

                }
            }
        }
        return newThreadExecutor;
    }

    @Override
    public Executor main() {
        // No shutdown check, since a plain Executor cannot be shut down; one MainThreadExecutor
        // serves for the manager's life.
        if (mainExecutor == null) {
            synchronized (this) {
                if (mainExecutor == null) {
                    mainExecutor = new MainThreadExecutor();
                }
            }
        }
        return mainExecutor;
    }

    private NamedThreadFactory2.ThreadEventListener newThreadCallback = new NamedThreadFactory2.ThreadEventListener() {
        @Override
        public void checkThreadCount() {
            // Thread.activeCount() estimates live threads in the caller's thread group; crossing
            // MAX_THREAD_COUNT traces once via getAndSet, and dropping back to or below it clears
            // the flag so the next crossing traces again.
            if (Thread.activeCount() > MAX_THREAD_COUNT) {
                if (!isTraceThreadCountOverFlow.getAndSet(true)) {
                    logThreadStateAndUpload();
                }
            } else {
                isTraceThreadCountOverFlow.compareAndSet(true, false);
            }
        }

        @Override
        public void onThreadStarted(Thread thread) {

        }


    };

    private void logThreadStateAndUpload() {
    }

    private boolean isExecutorDisabled(ExecutorService executors) {
        // A null executor counts as enabled, leaving creation to the getter's null check.
        return executors != null && (executors.isShutdown() || executors.isTerminated());
    }

    public String dumpThreadExecutor(ThreadPoolExecutor executor) {
        // Produces, for example, "activeCount: 3\ntaskCount: 10\ncompletedCount: 7\n\ndump task:
        // [...]"; any exception is printed and the text built so far is returned.
        StringBuilder builder = new StringBuilder("");
        try {
            int currentActiveCount = executor.getActiveCount();
            builder.append("activeCount: ").append(currentActiveCount).append("\n");
            long currentTaskCount = executor.getTaskCount();
            builder.append("taskCount: ").append(currentTaskCount).append("\n");
            long completedCount = executor.getCompletedTaskCount();
            builder.append("completedCount: ").append(completedCount).append("\n\n");
            try {
                builder.append("dump task: ");
                BlockingQueue<Runnable> blockingQueue = executor.getQueue();
                if (blockingQueue instanceof OverFlowBufferThreadPool.MaxCacheQueue) {
                    builder.append(((OverFlowBufferThreadPool.MaxCacheQueue) blockingQueue).getTaskNameList());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return builder.toString();
    }

}
