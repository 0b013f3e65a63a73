package com.jalnelix.android.lib.executor;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Receives the overflowing task, the raw pool, and the status text from dumpThreadExecutor.
 */
public interface OverflowCallback {

    /**
     * 当达到最大线程数，将发送回调
     *
     * @param r                       溢出的任务
     * @param threadPoolExecutor      线程池
     * @param currentThreadActiveCout 线程池状态信息
     */
    void onOverflow(Runnable r, ThreadPoolExecutor threadPoolExecutor, String currentThreadActiveCout);
}
