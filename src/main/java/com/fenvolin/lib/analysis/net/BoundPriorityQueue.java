package com.fenvolin.lib.analysis.net;

import java.util.Comparator;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

/**
 * A priority queue that refuses offers beyond its capacity, so a thread pool grows up to its
 * maximum size instead of queueing without limit.
 */
class BoundPriorityQueue<E> extends PriorityBlockingQueue<E> {

    private final int capacity;
    private final ReentrantLock boundLock = new ReentrantLock();

    BoundPriorityQueue(int capacity, Comparator<? super E> comparator) {
        super(Math.max(1, capacity), comparator);
        this.capacity = capacity;
    }

    @Override
    public boolean offer(E e) {
        boundLock.lock();
        try {
            if (size() >= capacity) {
                return false;
            }
            return super.offer(e);
        } finally {
            boundLock.unlock();
        }
    }

    @Override
    public int remainingCapacity() {
        return Math.max(0, capacity - size());
    }
}
