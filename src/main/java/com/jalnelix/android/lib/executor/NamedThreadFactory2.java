/*
 * Creates non-daemon threads in one thread group, named from a prefix plus a per-factory counter.
 * When a non-default Android priority is configured, each thread switches itself to it before
 * running its task. The constructors differ only in which of prefix and listener they set,
 * defaulting to the prefix "VThreadFactory" and a null listener.
 */
package com.jalnelix.android.lib.executor;

import android.os.Process;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A thread factory that gives threads meaningful names.
 */
public class NamedThreadFactory2 implements ThreadFactory {
    private AtomicInteger threadNumber;
    public ThreadGroup threadGroup;
    public String namePrefix;
    public int priority;
    public ThreadEventListener callback;

    /**
     * Uses the security manager's thread group when there is one, otherwise the group of the
     * thread calling the constructor; numbering starts at 1.
     */
    public NamedThreadFactory2(int priority) {
        SecurityManager s = System.getSecurityManager();
        if (s != null) {
            threadGroup = s.getThreadGroup();
        }

        if (threadGroup == null) {
            threadGroup = Thread.currentThread().getThreadGroup();
        }

        threadNumber = new AtomicInteger(1);
        this.priority = priority;
        this.namePrefix = "VThreadFactory";
        this.callback = null;
    }

    public NamedThreadFactory2(int priority, String namePrefix) {
        SecurityManager s = System.getSecurityManager();
        if (s != null) {
            threadGroup = s.getThreadGroup();
        }

        if (threadGroup == null) {
            threadGroup = Thread.currentThread().getThreadGroup();
        }

        threadNumber = new AtomicInteger(1);
        this.priority = priority;
        this.namePrefix = namePrefix;
        this.callback = null;
    }

    public NamedThreadFactory2(int priority, String namePrefix, ThreadEventListener callback) {
        SecurityManager s = System.getSecurityManager();
        if (s != null) {
            threadGroup = s.getThreadGroup();
        }

        if (threadGroup == null) {
            threadGroup = Thread.currentThread().getThreadGroup();
        }

        threadNumber = new AtomicInteger(1);
        this.priority = priority;
        this.namePrefix = namePrefix;
        this.callback = callback;
    }

    @Override
    public Thread newThread(final Runnable runnable) {
        Runnable wrapperRunnable;
        // Process.setThreadPriority(int) changes the calling thread, so it has to run inside the
        // new thread, hence the wrapper. A failure to set it is swallowed and the task still runs;
        // at the default priority the task is passed through unwrapped.
        if (priority != Process.THREAD_PRIORITY_DEFAULT) {
            wrapperRunnable = new Runnable() { // apply the configured priority
                @Override
                public void run() {
                    try {
                        Process.setThreadPriority(priority);
                    } catch (Throwable ignored) {
                    }
                    runnable.run();
                }
            };
        } else {
            wrapperRunnable = runnable;
        }
        // With prefix "IO", the first three threads are named IO-1-thread, IO-2-thread and
        // IO-3-thread.
        Thread thread = new Thread(threadGroup, wrapperRunnable, String.format("%s-%s-thread", namePrefix, threadNumber.getAndIncrement()));
        // A new thread inherits daemon status from the thread creating it, so it is reset here.
        if (thread.isDaemon()) {
            thread.setDaemon(false);
        }


        return thread;
    }


    public interface ThreadEventListener {
        void onThreadStarted(Thread thread);

        void checkThreadCount();

    }

}
