package com.jalnelix.android.lib.instrument.thread;

import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A thread factory whose threads carry a name made from the prefix: with a wrapped factory, that
 * factory's thread name followed by the prefix; without one, the prefix, a dash and a counter.
 */
public class NamedThreadFactory implements ThreadFactory {
    private final ThreadFactory factory;
    private final String prefix;
    private final AtomicInteger counter = new AtomicInteger(1);

    public NamedThreadFactory(String prefix) {
        this(null, prefix);
    }

    public NamedThreadFactory(ThreadFactory factory, String prefix) {
        this.factory = factory;
        this.prefix = prefix;
    }

    @Override
    public Thread newThread(Runnable r) {
        if (factory == null) {
            return new Thread(r, ShadowThread.makeThreadName(prefix, "-" + counter.getAndIncrement()));
        }
        Thread thread = factory.newThread(r);
        if (thread == null) {
            thread = Executors.defaultThreadFactory().newThread(r);
        }
        return ShadowThread.setThreadName(thread, prefix);
    }
}
