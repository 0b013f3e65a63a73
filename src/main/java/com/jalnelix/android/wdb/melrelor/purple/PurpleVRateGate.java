/*
 * Lets one holder through at a time, with at least minIntervalMs between acquisitions. tryAcquire
 * returns a Ticket or null, release frees the gate for a current ticket, and reset invalidates
 * every outstanding ticket.
 */
package com.jalnelix.android.wdb.melrelor.purple;

public class PurpleVRateGate {
    private final long minIntervalMs;
    private long lastAcquireTime = Long.MIN_VALUE;
    private boolean acquired;
    private int generation;

    public PurpleVRateGate(long minIntervalMs) {
        this.minIntervalMs = Math.max(0L, minIntervalMs);
    }

    public synchronized Ticket tryAcquire(long nowMs) {
        if (acquired) {
            return null;
        }
        // The interval counts from the last acquisition, not from the release. With 500 ms, an
        // acquisition at 1000 blocks new ones until 1500, even after an early release.
        if (lastAcquireTime != Long.MIN_VALUE
                && nowMs - lastAcquireTime < minIntervalMs) {
            return null;
        }
        acquired = true;
        lastAcquireTime = nowMs;
        return new Ticket(generation);
    }

    public synchronized boolean release(Ticket ticket) {
        if (ticket == null || ticket.generation != generation || !acquired) {
            return false;
        }
        acquired = false;
        return true;
    }

    public synchronized void reset() {
        generation++;
        acquired = false;
        lastAcquireTime = Long.MIN_VALUE;
    }

    public static final class Ticket {
        private final int generation;

        private Ticket(int generation) {
            this.generation = generation;
        }
    }
}
