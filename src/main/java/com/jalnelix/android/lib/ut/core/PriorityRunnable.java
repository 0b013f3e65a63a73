package com.jalnelix.android.lib.ut.core;

/**
 * A task of the report pool that runs before tasks of lower priority (larger is sooner).
 */
public abstract class PriorityRunnable implements Runnable, Comparable<PriorityRunnable> {
    private final int priority;

    public PriorityRunnable(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    @Override
    public int compareTo(PriorityRunnable other) {
        return Integer.compare(other.priority, priority);
    }
}
