package com.fenvolin.net;

import java.util.Comparator;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * A priority queue of tasks that holds at most capacity of them: offer refuses more, so the pool
 * starts another thread or rejects the task.
 */
class BoundPriorityQueue<E> extends PriorityBlockingQueue<E> {
    private final int capacity;

    BoundPriorityQueue(int capacity, Comparator<? super E> comparator) {
        super(11, comparator);
        this.capacity = capacity;
    }

    @Override
    public synchronized boolean offer(E e) {
        if (size() >= capacity) {
            return false;
        }
        return super.offer(e);
    }

    @Override
    public int remainingCapacity() {
        return Math.max(0, capacity - size());
    }
}
