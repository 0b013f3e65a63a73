package com.fenvolin.lib.monitor;

/**
 * A host to measure: the monitor connects to a:b and reports the connect time.
 */
public class SpeedTestResult {
    /** Host name or IP. */
    public String a;
    /** Port. */
    public int b;

    public SpeedTestResult() {
    }

    public SpeedTestResult(String host, int port) {
        this.a = host;
        this.b = port;
    }

    public String getHost() {
        return a;
    }

    public int getPort() {
        return b;
    }
}
