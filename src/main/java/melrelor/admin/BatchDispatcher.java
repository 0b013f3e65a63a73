/*
 * Collects values from two queues and hands them to a consumer in batches through a scheduler, in
 * the order they were enqueued. enqueue stamps each value with a sequence number and posts the
 * drain task if none is pending. drainLoop takes each batch while holding the lock but calls the
 * consumer outside it, so enqueue can run during a consumer call. When a drain ends it either
 * reposts itself or clears the scheduled flag. enqueue posts only while that flag is false, and
 * close also clears it.
 */
package melrelor.admin;

import java.util.ArrayDeque;
import java.util.ArrayList;

/**
 * 两路队列按入队顺序合并后分批交给 consumer；priority 队列达到 commentLimit 时丢弃最旧一条。
 */
public final class BatchDispatcher<T> {

    private static final int MAX_BATCH_SIZE = 20;
    private static final long TIME_BUDGET_MS = 8;
    private static final int MAX_DRAIN_ITEMS = 100;

    /**
     * Only this queue is bounded. When it holds commentLimit entries, the oldest is removed before
     * the new one is added: with a limit of 2, three priority enqueues keep the last two.
     */
    private final ArrayDeque<Entry<T>> priorityQueue = new ArrayDeque<>();
    private final ArrayDeque<Entry<T>> normalQueue = new ArrayDeque<>();
    private final int commentLimit;
    private final Scheduler scheduler;
    private final Clock clock;
    private final Consumer<T> consumer;
    /**
     * The same Runnable instance is used for every post and for cancel, so close cancels exactly
     * the task that was posted.
     */
    private final Runnable drainTask = this::drainLoop;

    /**
     * One counter is shared by both queues, and its values let takeBatch restore the overall
     * enqueue order.
     */
    private long sequence;
    private boolean scheduled;
    private boolean closed;

    public BatchDispatcher(int commentLimit, Scheduler scheduler, Clock clock, Consumer<T> consumer) {
        if (commentLimit <= 0) throw new IllegalArgumentException("commentLimit");
        this.commentLimit = commentLimit;
        this.scheduler = scheduler;
        this.clock = clock;
        this.consumer = consumer;
    }

    public synchronized void enqueue(T value, boolean priority) {
        // Null values and calls after close are dropped without using a sequence number or
        // posting.
        if (closed || value == null) return;
        Entry<T> entry = new Entry<>(sequence++, value);
        if (priority) {
            if (priorityQueue.size() == commentLimit) priorityQueue.removeFirst();
            priorityQueue.addLast(entry);
        } else {
            normalQueue.addLast(entry);
        }
        if (!scheduled) {
            scheduled = true;
            scheduler.post(drainTask);
        }
    }

    public synchronized void close() {
        closed = true;
        priorityQueue.clear();
        normalQueue.clear();
        scheduler.cancel(drainTask);
        scheduled = false;
    }

    private synchronized ArrayList<T> takeBatch() {
        ArrayList<T> batch = new ArrayList<>(MAX_BATCH_SIZE);
        while (!closed && batch.size() < MAX_BATCH_SIZE && (!priorityQueue.isEmpty() || !normalQueue.isEmpty())) {
            // Takes from whichever queue has the older head. For enqueues A normal, B priority, C
            // normal, the batch is A, B, C.
            ArrayDeque<Entry<T>> source = !normalQueue.isEmpty()
                && (priorityQueue.isEmpty() || priorityQueue.peekFirst().seq >= normalQueue.peekFirst().seq)
                ? normalQueue : priorityQueue;
            batch.add(source.removeFirst().value);
        }
        return batch;
    }

    // 单次最多分发 MAX_DRAIN_ITEMS 条或用完时间预算，剩余的重新投递
    private void drainLoop() {
        // The time budget is checked only after a whole batch has been consumed, so one slow
        // consumer call can run past 8 ms. The item cap likewise counts whole batches.
        long start = clock.nowMs();
        int processed = 0;
        try {
            while (processed < MAX_DRAIN_ITEMS) {
                ArrayList<T> batch = takeBatch();
                if (batch.isEmpty()) return;
                consumer.accept(batch);
                processed += batch.size();
                if (clock.nowMs() - start >= TIME_BUDGET_MS) return;
            }
        } finally {
            // This runs even if the consumer throws. If items remain, the task is reposted;
            // otherwise scheduled is cleared under the same lock enqueue uses. A value enqueued
            // during the consumer call therefore gets drained by the repost instead of waiting
            // with no task posted.
            synchronized (this) {
                if (closed || (priorityQueue.isEmpty() && normalQueue.isEmpty())) {
                    scheduled = false;
                } else {
                    scheduler.post(drainTask);
                }
            }
        }
    }

    private static final class Entry<T> {
        final long seq;
        final T value;

        Entry(long seq, T value) {
            this.seq = seq;
            this.value = value;
        }
    }

    public interface Scheduler {
        void post(Runnable task);
        void cancel(Runnable task);
    }

    public interface Clock {
        long nowMs();
    }

    public interface Consumer<T> {
        void accept(ArrayList<T> values);
    }
}
