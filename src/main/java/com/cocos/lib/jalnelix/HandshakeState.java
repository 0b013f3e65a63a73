/*
 * Tracks one numbered handshake at a time: advance and invalidate both bump the generation and
 * clear the acknowledged and finished flags, so a late acknowledgement carrying an earlier number
 * is refused.
 */
package com.cocos.lib.jalnelix;

final class HandshakeState {
    private int generation;
    private boolean acknowledged;
    private boolean finished;

    int advance() {
        acknowledged = false;
        finished = false;
        generation += 1;
        return generation;
    }

    // Only an acknowledgement for the current generation is accepted.
    boolean acknowledge(int acceptedGeneration) {
        if (acceptedGeneration != generation) {
            return false;
        }
        acknowledged = true;
        return true;
    }

    boolean isAcknowledged() {
        return acknowledged;
    }

    void markFinished() {
        finished = true;
    }

    boolean isFinished() {
        return finished;
    }

    /**
     * Succeeds once per acknowledgement, clearing both flags while keeping the generation.
     */
    boolean consumeAcknowledged() {
        if (!acknowledged) {
            return false;
        }
        acknowledged = false;
        finished = false;
        return true;
    }

    /**
     * Like advance but returns nothing; e.g. generation 3 becomes 4, and an acknowledge(3) still
     * in flight then fails.
     */
    void invalidate() {
        acknowledged = false;
        finished = false;
        generation += 1;
    }
}
