/*
 * Sizes and builds thread-pool parts for two workload types. Core and maximum thread counts come
 * from the processor count, and the waiting queue is a BoundPriorityQueue ordered by
 * HttpTaskComparator. Threads come from a factory that makes non-daemon threads at background
 * priority. getMaxThreadPoolCount calls getCoreThreadPoolCount, and buildWaitingQueue calls
 * getMaxThreadPoolCount, so each size derives from the previous one.
 */
package com.fenvolin.net;

import java.util.Comparator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

class ThreadPoolConfig {
    private static final int DEFAULT_AVAILABLE_PROCESSORS = 2;

    /**
     * 线程池的核心线程数目
     *
     * @return 核心线程的数目
     */
    public static int getCoreThreadPoolCount(ThreadPoolType tpType) {
        int processNum = Runtime.getRuntime().availableProcessors();
        if (processNum <= 1) //可能获取不到这个值,给个默认值
        {
            processNum = DEFAULT_AVAILABLE_PROCESSORS;
        }

        // Example: with 4 processors, COMPUTE_BUSY gets 5 core threads and IO_BUSY gets 12; with 1
        // processor, the floor of 2 gives 3 and 6.
        switch (tpType) {
            /*
                CPU_BOUND 类型的线程池
                核心线程数为处理器个数+1
             */
            case COMPUTE_BUSY:
                return processNum + 1;
            /*
                IO_BUSY 类型的线程池
                核心线程数为处理器个数*3
             */
            case IO_BUSY:
                return processNum * 3;
            default:
                return 0;
        }
    }

    /**
     * 线程池的最大线程数目
     *
     * @return 最大容纳线程数目
     */
    public static int getMaxThreadPoolCount(ThreadPoolType tpType) {
        // This count is not floored to 2. Example: with 1 processor, IO_BUSY has core 6 and max 6
        // * 3 = 18; with 4 processors, core 12 and max 24.
        int processNum = Runtime.getRuntime().availableProcessors();
        int coreNum = getCoreThreadPoolCount(tpType);

        switch (tpType) {
            /*
                CPU_BOUND 最大线程数等于核心线程数
             */
            case COMPUTE_BUSY:
                return coreNum;
            /*
                IO_BUSY 类型的线程池
                如果cpu数目<=2, 则最大线程数=3*核心线程数
                如果cpu数目>2, 则最大线程数=2*核心线程数

             */
            case IO_BUSY:
                return processNum <= 2 ? coreNum * 3 : coreNum * 2;
            default:
                return 0;
        }
    }

    /**
     * 构建任务队列
     *
     * @param tpType 线程池类型, @see ThreadPoolType
     * @param <E>    最终的申请的任务队列实现
     * @return
     */
    public static <E> BlockingQueue<E> buildWaitingQueue(ThreadPoolType tpType) {
        BlockingQueue<E> ret;
        int qSize = 0;
        int maxThreadCount = getMaxThreadPoolCount(tpType);

        switch (tpType) {
            case COMPUTE_BUSY:
                // COMPUTE_BUSY gets an effectively unbounded queue.
                qSize = Integer.MAX_VALUE;
                break;
            case IO_BUSY:
                //队列的最大任务数为最大线程数的1/6
                qSize = (int) (maxThreadCount / 6.0f);
                break;
        }

        // Both pool types share the same ordering; only the capacity differs.
        ret = new BoundPriorityQueue<E>(qSize, new HttpTaskComparator<E>());
        return ret;
    }

    public static ThreadFactory buildThreadFactory() {
        return new BusinessThreadFactory();
    }

    /**
     * Orders HttpRequestTasks before any other element, and two non-task elements compare as
     * equal. Between two tasks, the higher getPrior comes first, and equal priorities put the
     * smaller getSequence first. Example: priorities 5 and 3 give 3 - 5 = -2, so the priority-5
     * task sorts ahead.
     */
    public static class HttpTaskComparator<T> implements Comparator<T> {
        public int compare(T lhs, T rhs) {
            int retCompare = 0;
            //不是 HttpRequestTask 的类型总是排在 HttpRequestTask 之后
            if (lhs instanceof HttpRequestTask || rhs instanceof HttpRequestTask) {
                if (lhs instanceof HttpRequestTask && !(rhs instanceof HttpRequestTask)) {
                    retCompare = -1;
                } else if (rhs instanceof HttpRequestTask && !(lhs instanceof HttpRequestTask)) {
                    retCompare = 1;
                } else if (lhs instanceof HttpRequestTask && rhs instanceof HttpRequestTask) {
                    HttpRequestTask hrtLeft = (HttpRequestTask) lhs;
                    HttpRequestTask hrtRight = (HttpRequestTask) rhs;
                    retCompare = hrtRight.getRequest().getPrior() - hrtLeft.getRequest().getPrior();
                    if(retCompare == 0 && hrtLeft.getRequest() != null && hrtRight.getRequest() != null) {
                        retCompare = hrtLeft.getRequest().getSequence() - hrtRight.getRequest().getSequence();
                    }
                }
            }
            return retCompare;
        }
    }

    /**
     * 线程池中的线程不会被标记为daemon线程
     */
    private static class BusinessThreadFactory implements ThreadFactory {
        /**
         * Starts at 1 and increments atomically, so names run business_thread1, business_thread2
         * and so on, even when threads are created concurrently.
         */
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String namePrefix = "business_thread";
        private final ThreadGroup group;

        private BusinessThreadFactory() {
            // Captures the thread group of whichever thread builds the factory; every new thread
            // joins that group.
            group = Thread.currentThread().getThreadGroup();
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new BusinessBackgroundThread(group, r, namePrefix + threadNumber.getAndIncrement());
            // A new Thread inherits daemon status from the thread that creates it, so this resets
            // it when a daemon thread triggers creation.
            if (t.isDaemon())
                t.setDaemon(false);
            return t;
        }

        private static class BusinessBackgroundThread extends Thread {

            public BusinessBackgroundThread(ThreadGroup group, Runnable target, String name) {
                super(group, target, name);
            }

            @Override
            public void run() {
                // Set inside run because setThreadPriority without a thread id applies to the
                // calling thread. This way the background level is in place before the task
                // starts.
                android.os.Process.setThreadPriority(
                        android.os.Process.THREAD_PRIORITY_BACKGROUND);
                super.run();
            }
        }

    }

    /**
     * Selects which sizing and queue rules the methods above apply.
     */
    enum ThreadPoolType {
        //IO堵塞型

        IO_BUSY,
        //CPU bound
        COMPUTE_BUSY
    }
}
