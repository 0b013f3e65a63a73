package com.jalnelix.android.lib.imagecompress.base.executor;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The executors of asynchronous compression: a small pool of background threads (compressing is
 * memory-heavy, so no more than two at once) and the main thread for results.
 */
public class DefaultCompressExecutor {

    private static volatile Executor compressExecutor;
    private static volatile Executor mainExecutor;

    public static Executor getCompressExecutor() {
        if (compressExecutor == null) {
            synchronized (DefaultCompressExecutor.class) {
                if (compressExecutor == null) {
                    final AtomicInteger count = new AtomicInteger();
                    ThreadPoolExecutor pool = new ThreadPoolExecutor(2, 2, 30, TimeUnit.SECONDS,
                            new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                        @Override
                        public Thread newThread(Runnable r) {
                            Thread thread = new Thread(r, "VDImageCompress-" + count.incrementAndGet());
                            thread.setPriority(Thread.NORM_PRIORITY - 1);
                            return thread;
                        }
                    });
                    pool.allowCoreThreadTimeOut(true);
                    compressExecutor = pool;
                }
            }
        }
        return compressExecutor;
    }

    public static Executor getMainExectuor() {
        if (mainExecutor == null) {
            synchronized (DefaultCompressExecutor.class) {
                if (mainExecutor == null) {
                    final Handler handler = new Handler(Looper.getMainLooper());
                    mainExecutor = new Executor() {
                        @Override
                        public void execute(Runnable command) {
                            handler.post(command);
                        }
                    };
                }
            }
        }
        return mainExecutor;
    }
}
