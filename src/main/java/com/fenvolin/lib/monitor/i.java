package com.fenvolin.lib.monitor;

/**
 * {@link SpeedTestResult} under the name the network library builds it with.
 */
public class i extends SpeedTestResult {

    public i() {
    }

    public i(String host, int port) {
        super(host, port);
    }
}
