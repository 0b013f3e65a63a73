/*
 * A priority blocking queue that refuses new elements once it holds capacity elements, so it
 * cannot grow without limit.
 */
package com.fenvolin.payment.net;

import java.util.Comparator;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

/**
 * 自定义优先有界阻塞队列
 */
public class BoundPriorityQueue<E> extends PriorityBlockingQueue<E> {
    private volatile int capacity;
    private ReentrantLock boundLock;

    public BoundPriorityQueue(int capacity, Comparator<? super E> comparator) {
        super(capacity, comparator);
        this.capacity = capacity;
        boundLock = new ReentrantLock();
    }

    /**
     * 元素入队
     */
    @Override
    public boolean offer(E e) {
        try {
            // The lock makes the size check and the insert one step, so two callers racing for the
            // last free slot cannot both get in. The null checks cover a call made before the
            // constructor assigns boundLock.
            if (boundLock != null)
                boundLock.lock();
            // 队列已满
            if (size() >= capacity)
                return false;
            else
                return super.offer(e);
        } finally {
            if (boundLock != null)
                boundLock.unlock();
        }
    }

    @Override
    public boolean add(E e) {
        return super.add(e);
    }

    @Override
    public int remainingCapacity() {
        return capacity - size();
    }
}
