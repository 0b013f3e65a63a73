package com.jalnelix.android.lib.instrument.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * The {@link Executors} factories, with threads named after the caller through a
 * {@link NamedThreadFactory} built from the prefix.
 */
public class ShadowExecutors {

    public static ThreadFactory defaultThreadFactory(String prefix) {
        return new NamedThreadFactory(Executors.defaultThreadFactory(), prefix);
    }

    public static ExecutorService newFixedThreadPool(int nThreads, String prefix) {
        return Executors.newFixedThreadPool(nThreads, new NamedThreadFactory(prefix));
    }

    public static ExecutorService newFixedThreadPool(int nThreads, ThreadFactory threadFactory, String prefix) {
        return Executors.newFixedThreadPool(nThreads, new NamedThreadFactory(threadFactory, prefix));
    }

    public static ExecutorService newSingleThreadExecutor(String prefix) {
        return Executors.newSingleThreadExecutor(new NamedThreadFactory(prefix));
    }

    public static ExecutorService newSingleThreadExecutor(ThreadFactory threadFactory, String prefix) {
        return Executors.newSingleThreadExecutor(new NamedThreadFactory(threadFactory, prefix));
    }

    public static ExecutorService newCachedThreadPool(String prefix) {
        return Executors.newCachedThreadPool(new NamedThreadFactory(prefix));
    }

    public static ExecutorService newCachedThreadPool(ThreadFactory threadFactory, String prefix) {
        return Executors.newCachedThreadPool(new NamedThreadFactory(threadFactory, prefix));
    }

}
