/*
 * Creates non-daemon threads named after a prefix plus a running number, wrapping each task so it
 * first drops its own thread to background priority and then runs the task on that thread.
 */
package com.jalnelix.android.lib.client.core;

import android.os.Process;

import com.jalnelix.android.lib.instrument.thread.ShadowThread;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

final class NamedThreadFactory2 implements ThreadFactory {

    static class PriorityRunnable implements Runnable {

        Runnable delegate;

        PriorityRunnable(Runnable delegate) {
            this.delegate = delegate;
        }

        @Override
        public void run() {
            // A failure to change priority is only printed, so the task still runs.
            try {
                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            } catch (Throwable e) {
                e.printStackTrace();
            }
            delegate.run();
            // Reached only when the task returns normally; a thrown exception skips it.
            delegate = null;
        }
    }

    /**
     * incrementAndGet is called before use, so the first thread is named prefix#2, then prefix#3.
     */
    private final AtomicInteger threadCounter = new AtomicInteger(1);

    private final String namePrefix;


    NamedThreadFactory2(String namePrefix) {
        this.namePrefix = namePrefix;
    }

    public Thread newThread(Runnable r) {
        Thread thread = null;
        thread = ShadowThread.newThread(new PriorityRunnable(r),
                namePrefix + '#' + threadCounter.incrementAndGet(),
                "\u200bcom.jalnelix.android.lib.client.core.ThreadFactory");
        if (thread.isDaemon()) {
            thread.setDaemon(false);
        }
        return thread;
    }
}
