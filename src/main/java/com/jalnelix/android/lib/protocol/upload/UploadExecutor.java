package com.jalnelix.android.lib.protocol.upload;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Threads for chunk uploads, and the main thread for callbacks.
 */
final class UploadExecutor {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        private final AtomicInteger count = new AtomicInteger();

        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "wdupload-" + count.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });
    private static volatile Handler mainHandler;

    private UploadExecutor() {
    }

    static void execute(Runnable runnable) {
        EXECUTOR.execute(runnable);
    }

    static void runOnMainThread(Runnable runnable) {
        if (mainHandler == null) {
            synchronized (UploadExecutor.class) {
                if (mainHandler == null) {
                    mainHandler = new Handler(Looper.getMainLooper());
                }
            }
        }
        mainHandler.post(runnable);
    }
}
