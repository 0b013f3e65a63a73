/*
 * Computes thread counts and builds waiting queues and a thread factory for two kinds of pool, one
 * for I/O-heavy work and one for compute-heavy work. The maximum count is derived from the core
 * count, and the IO_BUSY queue capacity is derived from that maximum, so the three figures move
 * together with the processor count. Queued items are ordered by HttpTaskComparator, which puts
 * request tasks first by priority and then by sequence. Threads come from a factory that names
 * them in order and lowers each one to Android background priority when it starts.
 */
package com.fenvolin.lib.analysis.net;

import java.util.Comparator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Config thread pool parameters Encapsulting Comparator , Thread,
 * ThreadFactory,Queue
 *
 */
class ThreadPoolConfig {

    private static final int DEFAULT_AVAILABLE_PROCESSORS = 2;

    enum ThreadPoolType {
        IO_BUSY, COMPUTE_BUSY
    }

    /**
     * Get core thread pool count
     */
    public static int getCoreThreadPoolCount(ThreadPoolType threadPoolType) {
        // Processor counts of 0 or 1 are raised to 2; for example, 4 processors give 12 IO_BUSY
        // core threads (4×3) and 5 COMPUTE_BUSY core threads (4+1).
        int cpuCount = Runtime.getRuntime().availableProcessors();
        if (cpuCount <= 1) {
            cpuCount = 2;
        }

        switch (threadPoolType) {
            case IO_BUSY:
                cpuCount *= 3;
                break;
            case COMPUTE_BUSY:
                cpuCount++;
                break;
            default:
                cpuCount = 0;
        }
        return cpuCount;
    }

    /**
     * Get max thread pool count
     */
    public static int getMaxThreadPoolCount(ThreadPoolType threadPoolType) {
        // This processor count is read again without the minimum of 2; with 2 processors the
        // IO_BUSY core count of 6 is tripled to 18, and with 4 processors 12 is doubled to 24.
        int availCpu = Runtime.getRuntime().availableProcessors();
        int coreThreadPool = getCoreThreadPoolCount(threadPoolType);
        switch (threadPoolType) {
            case IO_BUSY:
                if (availCpu <= 2) {
                    coreThreadPool *= 3;
                } else {
                    coreThreadPool *= 2;
                }
                break;
            case COMPUTE_BUSY:
                // COMPUTE_BUSY keeps a maximum equal to its core count.
                break;
            default:
                coreThreadPool = 0;
                break;
        }
        return coreThreadPool;
    }

    /**
     * Build priority blocking queue
     */
    public static <E> BlockingQueue<E> buildWaitingQueue(
            ThreadPoolType threadPoolType) {
        int maxThread = getMaxThreadPoolCount(threadPoolType);
        int queueSize = 0;
        switch (threadPoolType) {
            case IO_BUSY:
                // For example, 24 maximum threads give a capacity of 4, and 18 give 3.
                queueSize = maxThread / 6;
                break;
            case COMPUTE_BUSY:
                // The compute queue is effectively unbounded.
                queueSize = Integer.MAX_VALUE;
                break;
            default:
                break;
        }
        return new BoundPriorityQueue<E>(queueSize, new HttpTaskComparator<E>());
    }

    /**
     * build thread factory
     */
    public static ThreadFactory buildThreadFactory() {
        return new BusinessThreadFactory();
    }

    public static class HttpTaskComparator<T> implements Comparator<T> {

        @Override
        public int compare(T obj1, T obj2) {
            int result = 0;
            // Non-task items compare as equal to each other; a request task always sorts ahead of
            // any other item.
            if (obj1 instanceof HttpRequestTask
                    || obj2 instanceof HttpRequestTask) {
                if (obj1 instanceof HttpRequestTask
                        && !(obj2 instanceof HttpRequestTask)) {
                    result = -1;
                } else if (obj2 instanceof HttpRequestTask
                        && !(obj1 instanceof HttpRequestTask)) {
                    result = 1;
                } else if (obj1 instanceof HttpRequestTask
                        && obj2 instanceof HttpRequestTask) {
                    HttpRequestTask<?> reqTask1 = (HttpRequestTask<?>) obj1;
                    HttpRequestTask<?> reqTask2 = (HttpRequestTask<?>) obj2;
                    // A higher getPrior value sorts first: priorities 5 and 3 give 3−5 = −2, so
                    // the first task comes ahead.
                    result = reqTask2.getRequest().getPrior()
                            - reqTask1.getRequest().getPrior();
                    if (result == 0 && reqTask1.getRequest() != null
                            && reqTask2.getRequest() != null) {
                        // Equal priorities fall back to ascending sequence, so the lower sequence
                        // runs first.
                        result = reqTask1.getRequest().getSequence()
                                - reqTask2.getRequest().getSequence();
                    }
                }
            }

            return result;
        }

    }

    private static class BusinessThreadFactory implements ThreadFactory {
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        private final ThreadGroup group;

        /**
         * Thread names are this prefix followed by a counter starting at 1, for example
         * business_thread1.
         */
        private final String namePrefix = "business_thread";

        private BusinessThreadFactory() {
            // New threads join the thread group of whichever thread created the factory.
            group = Thread.currentThread().getThreadGroup();
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new BusinessBackgroundThread(group, r, namePrefix
                    + threadNumber.getAndIncrement());
            // A thread inherits daemon status from its creator, so this forces all pool threads to
            // be non-daemon.
            if (t.isDaemon()) {
                t.setDaemon(false);
            }
            return t;
        }

        private static class BusinessBackgroundThread extends Thread {

            public BusinessBackgroundThread(ThreadGroup group, Runnable target,
                                            String name) {
                super(group, target, name);
            }

            @Override
            public void run() {
                // setThreadPriority without a thread id applies to the calling thread, so it has
                // to run inside run() on the new thread itself.
                android.os.Process
                        .setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                super.run();
            }

        }
    }

}
