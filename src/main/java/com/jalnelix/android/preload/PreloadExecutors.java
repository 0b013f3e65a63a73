package com.jalnelix.android.preload;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Threads for asynchronous preloads (up to 3, daemon).
 */
final class PreloadExecutors {

    private static final PreloadExecutors INSTANCE = new PreloadExecutors();

    private final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable r) {
            Thread t = new Thread(r, "preload-" + count.getAndIncrement());
            t.setDaemon(true);
            return t;
        }
    });

    static PreloadExecutors getInstance() {
        return INSTANCE;
    }

    void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
