/*
 * Thread-safe buffer that keeps only the newest capacity items and hands them all out at once. It
 * also holds a one-slot claim flag that tryAcquire and release toggle without touching the buffer.
 * For capacity 3, adding a, b, c, d leaves b, c, d.
 */
package melrelor.admin;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * 有界缓冲：超容时丢弃最旧元素，仅保留最新 capacity 条，可一次性取出全部。
 * 另带一个单槽占用标志。所有方法同步。
 */
public final class BoundedBuffer<T> {
    private final ArrayDeque<T> buffer = new ArrayDeque<>();
    private final int capacity;
    /**
     * drain does not reset this flag; only release clears it.
     */
    private boolean claimed;

    public BoundedBuffer(int capacity) {
        if (capacity <= 0) {
            throw new IllegalArgumentException("capacity must be positive");
        }
        this.capacity = capacity;
    }

    /** 入队；超容裁头，仅保留最新 capacity 条。null 忽略。 */
    public synchronized void add(T item) {
        if (item == null) {
            return;
        }
        buffer.addLast(item);
        while (buffer.size() > capacity) {
            buffer.removeFirst();
        }
    }

    /** 批量入队，复用 add 的超容裁头语义。 */
    public synchronized void addAll(Collection<? extends T> items) {
        if (items == null) {
            return;
        }
        // The whole loop runs under one lock, so items from other threads cannot interleave. If
        // items is larger than capacity, only its tail survives.
        for (T item : items) {
            add(item);
        }
    }

    /** 取出当前全部元素并清空。 */
    public synchronized List<T> drain() {
        // Copies the items oldest first before clearing, so later adds do not show up in the
        // returned list.
        List<T> snapshot = new ArrayList<>(buffer);
        buffer.clear();
        return snapshot;
    }

    /** 单槽占用：已被占用返回 false；否则置位 claimed 并返回 true。 */
    public synchronized boolean tryAcquire() {
        if (claimed) {
            return false;
        }
        claimed = true;
        return true;
    }

    /** 单槽占用：重置 claimed。 */
    public synchronized void release() {
        claimed = false;
    }

    public synchronized boolean isEmpty() {
        return buffer.isEmpty();
    }

    public synchronized int size() {
        return buffer.size();
    }
}
