package com.fenvolin.lib.file.loader;

import com.fenvolin.lib.file.loader.util.QueueProcessingType;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Default parts of a {@link Configuration}.
 */
public final class DefaultConfigurationFactory {

    private DefaultConfigurationFactory() {
    }

    /**
     * A fixed pool of threadPoolSize daemon threads at threadPriority (clamped to the Thread
     * range), taking waiting downloads in the given order.
     */
    public static Executor createExecutor(int threadPoolSize, int threadPriority, QueueProcessingType type) {
        boolean lifo = type == QueueProcessingType.LIFO;
        BlockingQueue<Runnable> queue = lifo ? new LifoBlockingDeque<Runnable>() : new LinkedBlockingQueue<Runnable>();
        return new ThreadPoolExecutor(threadPoolSize, threadPoolSize, 0L, TimeUnit.MILLISECONDS, queue,
                new LoaderThreadFactory(threadPriority));
    }

    /** A deque used as a stack: new tasks are taken first. */
    private static final class LifoBlockingDeque<T> extends LinkedBlockingDeque<T> {
        @Override
        public boolean offer(T t) {
            return super.offerFirst(t);
        }

        @Override
        public T remove() {
            return super.removeFirst();
        }
    }

    private static final class LoaderThreadFactory implements ThreadFactory {
        private static final AtomicInteger POOL_NUMBER = new AtomicInteger(1);
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String namePrefix;
        private final int priority;

        LoaderThreadFactory(int priority) {
            this.priority = Math.max(Thread.MIN_PRIORITY, Math.min(Thread.MAX_PRIORITY, priority));
            this.namePrefix = "file-loader-" + POOL_NUMBER.getAndIncrement() + "-";
        }

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, namePrefix + threadNumber.getAndIncrement());
            t.setDaemon(true);
            t.setPriority(priority);
            return t;
        }
    }
}
