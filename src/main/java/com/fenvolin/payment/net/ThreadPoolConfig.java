/*
 * Sizing rules and parts for the network thread pools. The core and maximum thread counts come
 * from the processor count and the pool type, and the queue bound is derived from the maximum. The
 * queue orders tasks with TaskPriorityComparator, and the factory makes numbered non-daemon
 * threads at background priority.
 */
package com.fenvolin.payment.net;

import android.os.Process;

import com.jalnelix.android.lib.instrument.thread.ShadowThread;

import java.util.Comparator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程池配置<br/>
 * <li>考虑到CPU运算过程的空闲时间，将线程池的大小设置为N+1 </li>
 * <li>
 * 线程池规模太大，同时运行的线程越多，将浪费CPU时间去做线程之间的切换 ，占用大量的内存空间。线程池规模太小，同时运行的线程少了，
 * 大量的任务就会在工作队列中排队等待执行，只有部分任务才会被执行。
 * </li>
 */
class ThreadPoolConfig {

    /**
     * 线程池任务类型
     */
    enum ThreadPoolType {
        IO_BUSY,// CPU计算较少，IO等待时间多
        COMPUTE_BUSY// CPU计算较多，IO等待时间少
    }

    /**
     * 获取一个核心线程的数量
     */
    public static int getPoolSize(ThreadPoolType type) {
        int poolSize = 0;
        int processCount = Runtime.getRuntime().availableProcessors();
        // A reported count of 1 or less is raised to MIN_PROCESSOR_COUNT (2), so one core gives a
        // core size of 3 for COMPUTE_BUSY and 6 for IO_BUSY.
        if (processCount <= 1)
            processCount = MIN_PROCESSOR_COUNT;
        switch (type) {
            case COMPUTE_BUSY:
                poolSize = processCount + 1;
                break;
            case IO_BUSY:
                // Falling into default changes nothing, since default only breaks; on 8 cores this
                // gives 24.
                poolSize = processCount * 3;
            default:
                break;
        }
        return poolSize;
    }

    private static final int MIN_PROCESSOR_COUNT = 2;

    /**
     * 返回线程池的最大线程数
     */
    public static int getMaxPoolSize(ThreadPoolType type) {
        // This is the raw count, not the raised one, so one or two cores take the ×3 branch below.
        int processCount = Runtime.getRuntime().availableProcessors();
        int poolSize = getPoolSize(type);
        int maxPoolSize = 0;
        switch (type) {
            case COMPUTE_BUSY:
                maxPoolSize = poolSize;
                break;
            case IO_BUSY:
                // Example: 8 cores give a core size of 24 and a maximum of 48, and 2 cores give 6
                // and 18. COMPUTE_BUSY keeps the maximum equal to the core size.
                if (processCount <= 2)
                    maxPoolSize = poolSize * 3;
                else
                    maxPoolSize = poolSize * 2;
            default:
                break;
        }
        return maxPoolSize;
    }

    /**
     * 创建一个任务队列
     */
    @SuppressWarnings("all")
    public static <E> BlockingQueue<E> createTaskQueue(ThreadPoolType type) {
        int maxPoolSize = getMaxPoolSize(type);
        int capacity = 0;
        switch (type) {
            case IO_BUSY:
                // A sixth of the maximum, rounded down: 48 / 6 = 8 on 8 cores, and 18 / 6 = 3 on
                // one or two cores.
                capacity = maxPoolSize / 6;
                break;
            case COMPUTE_BUSY:
                capacity = Integer.MAX_VALUE;
            default:
                break;
        }
        return new BoundPriorityQueue<E>(capacity, new TaskPriorityComparator<E>());
    }

    public static ThreadFactory createThreadFactory() {
        return new BusinessThreadFactory();
    }

    /**
     * 线程池任务比较器，给予优先级更高的任务更高的执行权.
     * <p/>
     * 在不同的线程池中，可以有不同的权重区分策略，这里仅提供基本优先级实现，如果某一个线程池或者某几个线程池
     * 需要特别的控制策略（例如：多优先级的控制策略、负载均衡等），可以实现其它控制策略，只需保证优先级高者返回的值为正数即可
     */
    public static class TaskPriorityComparator<T> implements Comparator<T> {

        @Override
        public int compare(T lhs, T rhs) {
            boolean lhsIsHttpTask = false;
            boolean rhsIsHttpTask = false;
            if (lhs instanceof HttpRequestTask) {
                lhsIsHttpTask = true;
            }
            if (rhs instanceof HttpRequestTask) {
                rhsIsHttpTask = true;
            }

            // HttpRequestTask instances sort ahead of any other element, and two non-task elements
            // compare as equal.
            int ret = 0;
            if (!lhsIsHttpTask && !rhsIsHttpTask) {
                ret = 0;
            } else if (lhsIsHttpTask && !rhsIsHttpTask) {
                ret = -1;
            } else if (rhsIsHttpTask && !lhsIsHttpTask) {
                ret = 1;
            } else if (lhsIsHttpTask && rhsIsHttpTask) {
                HttpRequestTask lhsTask = (HttpRequestTask) lhs;
                HttpRequestTask rhsTask = (HttpRequestTask) rhs;
                // The queue takes its least element first, so rhs minus lhs puts the higher
                // priority first. With priorities 5 and 3, 3 - 5 = -2, so the priority-5 task runs
                // first.
                ret = rhsTask.getRequest().getPriority() - lhsTask.getRequest().getPriority();
                if (ret == 0) {
                    if (lhsTask.getRequest() != null && rhsTask.getRequest() != null) {
                        // On equal priority the lower sequence, set by TaskScheduler for context
                        // tags, runs first.
                        ret = lhsTask.getRequest().getSequence() - rhsTask.getRequest().getSequence();
                    }
                }
            }
            return ret;
        }
    }

    private static class BusinessThreadFactory implements ThreadFactory {
        private final AtomicInteger threadCounter = new AtomicInteger(1);
        private final String namePrefix = "business_thread";
        private final ThreadGroup group;

        private BusinessThreadFactory() {
            group = Thread.currentThread().getThreadGroup();
        }

        @Override
        public Thread newThread(Runnable r) {
            // The prefix plus a counter starting at 1 (business_thread1, business_thread2, ...) is
            // passed through ShadowThread.makeThreadName.
            Thread t = new BusinessBackgroundThread(group, r, namePrefix
                    + threadCounter.getAndIncrement());
            // A new thread inherits daemon status from the thread that creates it, so this forces
            // it to non-daemon.
            if (t.isDaemon())
                t.setDaemon(false);
            return t;
        }

        private static class BusinessBackgroundThread extends Thread {
            public BusinessBackgroundThread(ThreadGroup group, Runnable target, String name) {
                super(group, target, ShadowThread.makeThreadName(name,
                        "\u200bcom.fenvolin.payment.net.ThreadPoolConfig$BusinessThreadFactory$BusinessBackgroundThread"));
            }

            @Override
            public void run() {
                // Process.setThreadPriority acts on the calling thread, so it has to run here on
                // the new thread before the task starts.
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                super.run();
            }
        }
    }
}
