package com.jalnelix.android.lib.vdynamic.card.extension.customview;

/**
 * A child of a priority layout by its index: higher priorities sort first, equal ones keep
 * their index order.
 */
public class CompareBase implements Comparable<CompareBase> {
    private final int index;
    private final int priority;

    public CompareBase(int index, int priority) {
        this.index = index;
        this.priority = priority;
    }

    public int getIndex() {
        return index;
    }

    public int getPriority() {
        return priority;
    }

    @Override
    public int compareTo(CompareBase other) {
        if (priority != other.priority) {
            return priority > other.priority ? -1 : 1;
        }
        return Integer.compare(index, other.index);
    }
}
