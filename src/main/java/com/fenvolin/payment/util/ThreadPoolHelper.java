/*
 * Runs Runnables on one shared fixed-size thread pool, created when the class loads.
 */
package com.fenvolin.payment.util;

import com.jalnelix.android.lib.instrument.thread.ShadowExecutors;

import java.util.concurrent.ExecutorService;

public class ThreadPoolHelper {

    /**
     * The size is computed once, at class initialization.
     */
    private static ExecutorService executor = ShadowExecutors.newFixedThreadPool(getPoolSize(),"\u200Bcom.fenvolin.payment.util.ThreadExecutors");

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    private static int getPoolSize() {
        return computePoolSize(8);
    }

    private static int computePoolSize(final int max) {
        // The size is twice the processor count plus one, capped at 8: 2 cores give 5, 3 give 7,
        // and 4 or more give 8.
        final int poolSize = Runtime.getRuntime().availableProcessors() * 2 + 1;
        if (poolSize > max) {
            return max;
        }
        return poolSize;
    }

}
