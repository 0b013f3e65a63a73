/*
 * Supplies a single shared thread pool for decode work, built lazily on the first getInstance
 * call. Tasks wait in an unbounded queue, so submitting never blocks. Threads come from
 * NamedThreadFactory, and idle ones, including the core thread, exit after five seconds.
 */
package com.qualator.wdimage.imagelib.widget;

import com.jalnelix.android.lib.instrument.thread.NamedThreadFactory;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

@Deprecated
public class DecodeThreadPoolExecutor extends ThreadPoolExecutor {
    private static final int CORE_POOL_SIZE = 1;
    private static final int MAX_POOL_SIZE = 4;
    private static final int KEEP_ALIVE_MS = 5000;
    private static DecodeThreadPoolExecutor sInstance;

    private DecodeThreadPoolExecutor() {
        super(CORE_POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_MS, TimeUnit.MILLISECONDS,
                new LinkedBlockingQueue<Runnable>(),
                new NamedThreadFactory("\u200bcom.qualator.wdimage.imagelib.widget.DecodeThreadPoolExecutor"));
        try {
            // Lets the core thread time out as well, so an idle pool holds no threads; any
            // Throwable from this call is swallowed and the pool keeps running with its default
            // setting.
            super.allowCoreThreadTimeOut(true);
        } catch (Throwable e) {
        }
    }

    public static DecodeThreadPoolExecutor getInstance() {
        // The first check skips the lock once the pool exists; the second, under the class lock,
        // stops two racing first callers from each building a pool.
        if (sInstance == null) {
            synchronized (DecodeThreadPoolExecutor.class) {
                if (sInstance == null) {
                    sInstance = new DecodeThreadPoolExecutor();
                }
            }
        }
        return sInstance;
    }
}
