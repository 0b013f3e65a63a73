package com.jalnelix.android.lib.media.base.util;

import com.jalnelix.android.lib.executor.VExecutorManager;

/**
 * Background work on the io pool; post runs on the main thread.
 */
public final class ThreadUtils {

    private ThreadUtils() {
    }

    public static void runInBackground(Runnable task) {
        VExecutorManager.INSTANCE.io().execute(task);
    }

    public static void post(Runnable task) {
        VExecutorManager.INSTANCE.main().execute(task);
    }
}
