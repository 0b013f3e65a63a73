/*
 * Holds one lazily created thread pool for update work and a helper that posts work to the main
 * thread.
 */
package com.jalnelix.wdupdate.lib.util;

import android.os.Handler;
import android.os.Looper;

import com.jalnelix.android.lib.instrument.thread.ShadowThread;
import com.jalnelix.android.lib.instrument.thread.ShadowThreadPoolExecutor;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadUtil {
    private static ThreadPoolExecutor executor;
    private static int threadIndex = 0;
    /**
     * Synchronized on the class, so concurrent first callers get the same pool. It keeps 2 core
     * threads, grows to 5 only once the 100-slot queue is full, and DiscardPolicy silently drops
     * tasks when 5 threads are busy and 100 are queued.
     */
    public static synchronized ThreadPoolExecutor getExecutor() {
        if (executor == null){
            ThreadFactory threadFactory = new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    // threadIndex is shared by every pool thread, so the increment uses the class
                    // lock; threads are named update-pool-0, update-pool-1 and so on.
                    synchronized (ThreadUtil.class) {
                        return ShadowThread.newThread(r, String.format("update-pool-%1d", threadIndex++), "\u200bcom.jalnelix.wdupdate.lib.util.ThreadUtil$1");
                    }
                }
            };
            executor = ShadowThreadPoolExecutor.newOptimizedThreadPoolExecutor(2, 5,
                    0, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>(100), threadFactory, new ThreadPoolExecutor.DiscardPolicy(),
                    "\u200bcom.jalnelix.wdupdate.lib.util.ThreadUtil");
        }
        return executor;
    }

    public static void runOnMainThread(Runnable r){
        // Always posts, so r runs later on the main thread even when the caller is already on it.
        Handler uiHandler = new Handler(Looper.getMainLooper());
        uiHandler.post(r);
    }
}
