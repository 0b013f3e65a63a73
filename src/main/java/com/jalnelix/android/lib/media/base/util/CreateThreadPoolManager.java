/*
 * Runs background work on a pool chosen by the remote "threadPool" setting, which is read afresh
 * on every call. A value of 0, also the default, selects the IO executor, 1 selects the
 * computation executor, and any other value starts a new named thread per task. submitTask logs
 * which branch it took; executeTask does not.
 */
package com.jalnelix.android.lib.media.base.util;

import com.jalnelix.android.lib.executor.VExecutorManager;
import com.jalnelix.android.lib.instrument.thread.ShadowThread;
import com.jalnelix.android.lib.media.base.CloudConfig2;

/**
 * 线程池管理
 */
public class CreateThreadPoolManager {

    public static final int TYPE_IO = 0;
    public static final int TYPE_COMPUTATION = 1;
    public static final int TYPE_NEW_THREAD = 2;
    private static final String TAG = "CreateThreadPoolManager";

    /**
     * 提交线程到线程池
     */
    public static void submitTask(Runnable runnable) {
        if (isIoPoolEnabled()) {
            Logger2.logWithTag(TAG, "useIO");
            VExecutorManager.INSTANCE.io().submit(runnable);
        } else if (isComputationPoolEnabled()) {
            Logger2.logWithTag(TAG, "useComputation");
            VExecutorManager.INSTANCE.computation().submit(runnable);
        } else {
            Logger2.logWithTag(TAG, "new Thread");
            // The fallback thread is started at once and not tracked afterwards, so these tasks
            // are not bounded by any pool.
            ShadowThread.setThreadName(ShadowThread.newThread(runnable,
                    "\u200bcom.jalnelix.android.lib.media.base.util.CreateThreadPoolManager"),
                    "\u200bcom.jalnelix.android.lib.media.base.util.CreateThreadPoolManager").start();
        }
    }

    /**
     * 往线程池提交任务，无返回值
     */
    public static void executeTask(Runnable runnable) {
        if (isIoPoolEnabled()) {
            VExecutorManager.INSTANCE.io().execute(runnable);
        } else if (isComputationPoolEnabled()) {
            VExecutorManager.INSTANCE.computation().execute(runnable);
        } else {
            ShadowThread.setThreadName(ShadowThread.newThread(runnable,
                    "\u200bcom.jalnelix.android.lib.media.base.util.CreateThreadPoolManager"),
                    "\u200bcom.jalnelix.android.lib.media.base.util.CreateThreadPoolManager").start();
        }
    }

    /**
     * Compares the config value with TYPE_IO; since the default is 0, a missing setting selects
     * the IO pool.
     */
    public static boolean isIoPoolEnabled() {
        return CloudConfig2.getInt("threadPool", 0) == TYPE_IO;
    }

    private static boolean isComputationPoolEnabled() {
        return CloudConfig2.getInt("threadPool", 0) == TYPE_COMPUTATION;
    }
}
