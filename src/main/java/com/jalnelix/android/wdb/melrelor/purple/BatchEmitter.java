/*
 * Runs a repeating task on a caller-supplied scheduler. start stores the callback and posts a
 * delayed tick; each tick calls emit with the batch size, and a true result reschedules the next
 * tick intervalMs later. A sequence counter serves as the generation token: start and stop each
 * bump it, and each tick carries the token it was scheduled with, so a tick from an earlier run
 * does nothing. A false result or a thrown RuntimeException ends the run through stop, and the
 * exception is then rethrown.
 */
package com.jalnelix.android.wdb.melrelor.purple;

/**
 * Emits a fixed-size batch at a fixed interval until the callback returns
 * false or {@link #stop()} is called.
 */
public final class BatchEmitter {

    public static final long DEFAULT_INTERVAL_MS = 1000L;
    public static final int DEFAULT_BATCH_SIZE = 100;
    public static final int DEFAULT_BATCH_INTERVAL = 20;

    public interface Scheduler2 {
        void post(Runnable task);

        void postDelayed(Runnable task, long delayMs);
    }

    public interface Emitter {
        boolean emit(int batchSize);
    }

    private final Scheduler2 scheduler;
    private final int batchSize;
    private final long intervalMs;
    /**
     * Generation counter, where a tick holding an older value is ignored.
     */
    private long sequence;
    private Emitter emitter;
    /**
     * The most recently scheduled tick, or null once it has run or the emitter stopped.
     */
    private Runnable pendingTick;

    public BatchEmitter(Scheduler2 scheduler, int batchSize,
            long intervalMs) {
        if (batchSize < 1 || batchSize > 500
                || intervalMs < 250 || intervalMs > 60000) {
            throw new IllegalArgumentException(
                    "batch 1..500, interval 250..60000ms required");
        }
        this.scheduler = scheduler;
        this.batchSize = batchSize;
        this.intervalMs = intervalMs;
    }

    public boolean isActive() {
        return emitter != null;
    }

    public void start(Emitter callback) {
        if (isActive()) {
            return;
        }
        if (callback == null) {
            throw new IllegalArgumentException("callback required");
        }
        emitter = callback;
        // Pre-increment gives the new run a token that no earlier tick holds.
        schedule(++sequence);
    }

    public void stop() {
        // The token is bumped first, so the pending tick that is re-posted below returns at once
        // in onTick.
        sequence++;
        emitter = null;
        if (pendingTick != null) {
            scheduler.post(pendingTick);
        }
        pendingTick = null;
    }

    private void schedule(long token) {
        pendingTick = () -> onTick(token);
        scheduler.postDelayed(pendingTick, intervalMs);
    }

    private void onTick(long token) {
        if (token != sequence || emitter == null) {
            return;
        }
        pendingTick = null;
        boolean more;
        try {
            more = emitter.emit(batchSize);
        } catch (RuntimeException error) {
            stop();
            throw error;
        }
        // emit may have called stop, or stop and then start, which changes the token or clears the
        // emitter; in that case this tick must not reschedule.
        if (token != sequence || emitter == null) {
            return;
        }
        if (more) {
            schedule(token);
        } else {
            stop();
        }
    }
}
