package com.fenvolin.lib.monitor;

/**
 * One finished API request for the network monitor. The short field names are the ones the
 * network library fills in.
 */
public class NetworkMonitorData {
    /** Request URL. */
    public String a;
    /** Bytes sent. */
    public long b;
    /** Bytes received. */
    public long c;
    /** Time per attempt in milliseconds. */
    public long d;
    /** 0 success, 1 failure. */
    public int e;
    /** HTTP status (1 when there was no response). */
    public int f;

    public String getUrl() {
        return a;
    }

    public long getRequestLength() {
        return b;
    }

    public long getResponseLength() {
        return c;
    }

    public long getConsumeTime() {
        return d;
    }

    public int getResult() {
        return e;
    }

    public int getStatusCode() {
        return f;
    }

    @Override
    public String toString() {
        return "NetworkMonitorData{url=" + a + ", requestLength=" + b + ", responseLength=" + c
                + ", consumeTime=" + d + ", result=" + e + ", status=" + f + "}";
    }
}
