package com.qualator.lib.connect.connection;

/**
 * Where one connection attempt goes: host and port, how many tries and the connect timeout.
 */
public class ConnConfiguration {
    public final String host;
    public final int port;
    public int connectCount = 1;
    public int timeout = 10000;

    public ConnConfiguration(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public void setConnectCount(int connectCount) {
        this.connectCount = connectCount;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    @Override
    public String toString() {
        return "ConnConfiguration{" + host + ":" + port + ", connectCount=" + connectCount + ", timeout=" + timeout + "}";
    }
}
