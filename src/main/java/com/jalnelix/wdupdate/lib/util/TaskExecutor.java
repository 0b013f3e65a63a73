package com.jalnelix.wdupdate.lib.util;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Runs the update screens' work: background tasks on the update pool, view changes on the main
 * thread.
 */
public class TaskExecutor {

    public static ThreadPoolExecutor getExecutor() {
        return ThreadUtil.getExecutor();
    }

    public static void runOnUiThread(Runnable runnable) {
        ThreadUtil.runOnMainThread(runnable);
    }
}
