/*
 * Polled repeatedly to decide whether to launch a pending URL, keep waiting, or give up 15 seconds
 * after the first poll; once any result besides WAIT is returned, or stop() is called, every later
 * poll returns STOP.
 */
package com.fenvolin.qualator.buyer.activity;

final class RecoveryLaunchGate {

    static final long TIMEOUT_MS = 15000L;

    private long startTimeMs = -1L;
    private boolean stopped;

    Result evaluate(boolean hasPendingUrl, long nowMs) {
        if (stopped) {
            return Result.STOP;
        }
        if (startTimeMs == -1L) {
            startTimeMs = nowMs;
        }
        if (hasPendingUrl) {
            stopped = true;
            return Result.LAUNCH;
        }
        if (nowMs - startTimeMs >= TIMEOUT_MS) {
            stopped = true;
            return Result.TIMEOUT;
        }
        return Result.WAIT;
    }

    void stop() {
        stopped = true;
    }

    enum Result {
        WAIT,
        LAUNCH,
        TIMEOUT,
        STOP
    }
}
