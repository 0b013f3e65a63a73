/*
 * Runs every Runnable passed to execute on one static fixed-size pool created when the class
 * loads. Its size is twice the CPU count plus one, capped at 8, so 2 cores give 5 threads and 4
 * cores give 8.
 */
package com.jalnelix.android.wdb.business.tool;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池管理类
 */
public class ThreadExecutors {

    private static ExecutorService mThreadPool = Executors
            .newFixedThreadPool(getDefaultThreadPoolSize());

    public static void execute(Runnable command) {
        mThreadPool.execute(command);
    }

    /** 默认线程池大小 */
    private static int getDefaultThreadPoolSize() {
        return getDefaultThreadPoolSize(8);
    }

    /**
     * 根据设备CPU核数计算线程池大小
     * @param maxCount 最大线程数
     * @return
     */
    private static int getDefaultThreadPoolSize(int maxCount) {
        int poolSize = Runtime.getRuntime().availableProcessors() * 2 + 1;
        return poolSize > maxCount ? maxCount : poolSize;
    }

}
