/*
 * Creates non-daemon threads named UT-THREAD-<poolName>-<n>, where n starts at 1 and increases for
 * each thread made by this factory instance. Threads are built through ShadowThread.newThread with
 * an extra string argument, and each thread sets its own priority to default before running the
 * task.
 */
package com.jalnelix.android.lib.ut.core;

import android.os.Process;

import com.jalnelix.android.lib.instrument.thread.ShadowThread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程工厂类，UT-THREAD-
 */
public class UTThreadFactory implements ThreadFactory {

    private final AtomicInteger threadNumber = new AtomicInteger(1);
    public static final String THREAD_NAME_PREFIX = "UT-THREAD";

    private String poolName;

    public UTThreadFactory(String poolName) {
        this.poolName = poolName;
    }

    @Override
    public Thread newThread(final Runnable r) {
        Thread thread = ShadowThread.newThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Called inside the new thread because setThreadPriority applies to the
                    // calling thread; a failure is printed and the task still runs.
                    Process.setThreadPriority(Process.THREAD_PRIORITY_DEFAULT);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                r.run();
            }
        }, THREAD_NAME_PREFIX + "-" + poolName + "-" + threadNumber.getAndIncrement(),
                "\u200bcom.jalnelix.android.lib.ut.core.UTThreadFactory");

        // Guarantees the returned thread is non-daemon whatever ShadowThread produced.
        if (thread.isDaemon()) {
            thread.setDaemon(false);
        }
        return thread;
    }
}
