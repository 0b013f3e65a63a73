/*
 * Lazily creates one shared background thread pool and one main-thread executor, and hands work to
 * them through static methods that all lock on the class. execute() and submit() create the pool
 * on first use and executeOnMain() creates the main executor the same way. shutdown() discards
 * both, so the next call builds fresh ones.
 */
package com.qualator.httpdns.util;

import android.os.Handler;
import android.os.Looper;

import com.jalnelix.android.lib.instrument.thread.ShadowExecutors;
import com.jalnelix.android.lib.instrument.thread.ShadowThreadPoolExecutor;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ExecutorUtil {

    private static MainThreadExecutor mainExecutor = null;

    private static ThreadPoolExecutor executor = null;

    public static synchronized void execute(Runnable runnable) {
        initExecutor();
        executor.execute(runnable);
    }

    public static synchronized <T> Future<T> submit(Callable<T> action) {
        initExecutor();
        return executor.submit(action);
    }

    public static synchronized void executeOnMain(Runnable runnable) {
        initMainExecutor();
        mainExecutor.execute(runnable);
    }

    private static void initMainExecutor() {
        if (mainExecutor == null) {
            mainExecutor = new MainThreadExecutor();
        }
    }

    private static void initExecutor() {

        if (executor == null) {

            executor = ShadowThreadPoolExecutor.newOptimizedThreadPoolExecutor(3, 9,
                    60L, TimeUnit.SECONDS,
                    new LinkedBlockingQueue<Runnable>(),
                    ShadowExecutors.defaultThreadFactory("\u200bcom.qualator.httpdns.util.ExecutorUtil"),"\u200bcom.qualator.httpdns.util.ExecutorUtil");
            // Lets even the core threads exit after 60 idle seconds, so an unused pool holds no
            // threads.
            executor.allowCoreThreadTimeOut(true);
        }
    }

    public static synchronized void shutdown() {

        if (executor != null) {
            // Tasks already queued still finish, but the pool takes no new ones. Clearing the
            // field makes the next execute() or submit() build a new pool.
            executor.shutdown();
            executor = null;
        }

        if (mainExecutor != null) {
            // Drops runnables that were posted but have not yet run on the main thread; a runnable
            // that is already running is not stopped.
            mainExecutor.cancelPending();
            mainExecutor = null;
        }
    }

    static class MainThreadExecutor implements Executor {

        private final Handler handler = new Handler(Looper.getMainLooper());

        @Override
        public void execute(Runnable runnable) {
            handler.post(runnable);
        }

        public void cancelPending() {
            handler.removeCallbacksAndMessages(null);
        }
    }

}
