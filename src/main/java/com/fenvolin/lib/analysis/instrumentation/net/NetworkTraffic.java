package com.fenvolin.lib.analysis.instrumentation.net;

import java.util.concurrent.atomic.AtomicLong;

/**
 * Running totals of the bytes sent and received by the tracked HTTP requests of this process.
 * Each set call adds to the total; {@link #reset()} starts counting again, e.g. after the totals
 * were reported.
 */
public final class NetworkTraffic {

    private static final AtomicLong SEND_BYTES = new AtomicLong();
    private static final AtomicLong RECEIVE_BYTES = new AtomicLong();

    private NetworkTraffic() {
    }

    /** Adds the bytes one request sent; negative (unknown) lengths are ignored. */
    public static void setSendBytes(long bytes) {
        if (bytes > 0) {
            SEND_BYTES.addAndGet(bytes);
        }
    }

    /** Adds the bytes one request received; negative (unknown) lengths are ignored. */
    public static void setReceiveBytes(long bytes) {
        if (bytes > 0) {
            RECEIVE_BYTES.addAndGet(bytes);
        }
    }

    public static long getSendBytes() {
        return SEND_BYTES.get();
    }

    public static long getReceiveBytes() {
        return RECEIVE_BYTES.get();
    }

    public static void reset() {
        SEND_BYTES.set(0);
        RECEIVE_BYTES.set(0);
    }
}
