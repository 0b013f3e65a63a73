/*
 * Builds the threads that run each launch group, driving a LaunchTask through prepare, run and
 * finish on a raised-priority, non-daemon thread.
 */
package com.jalnelix.optimize.launch;

import android.os.Process;

import com.jalnelix.android.lib.instrument.thread.ShadowThread;

/**
 * 初始化线程工厂
 */

public class InitThreadFactory {

    /**
     * 线程名前缀
     */
    private static final String THREAD_NAME_PREFIX = "WDInitialize-Thread";


    private InitThreadFactory() {
    }

    /**
     * 构建初始化线程
     *
     * @param name 线程名称
     * @param task 初始化任务
     * @return Thread instance
     */
    public static Thread newInitThread(String name, final LaunchTask task) {
        // Thread names are the prefix, a dash and the given name; for example, "BaseInit" gives
        // WDInitialize-Thread-BaseInit.
        Thread thread = ShadowThread.newThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // 方案：异步线程优先级为 THREAD_PRIORITY_FOREGROUND -2
                    Process.setThreadPriority(Process.THREAD_PRIORITY_FOREGROUND);
                } catch (Throwable e) {
                    // ignored.
                }
                // finish runs only after run returns normally; if run throws, finish and its group
                // broadcast are skipped.
                task.prepare();
                task.run();
                task.finish();
            }
        }, THREAD_NAME_PREFIX + "-" + name, "\u200bcom.jalnelix.optimize.launch.WDInitThreadFactory");
        if (thread.isDaemon()) {
            thread.setDaemon(false);
        }
        return thread;
    }


}
