/*
 * Describes one server endpoint by host name and port, plus a weight, connection count and
 * timeout; isValid requires a non-empty host and a positive port.
 */
package framework.host;

import android.text.TextUtils;

public class HostAddress {
    public static final int TYPE_PRIMARY = 10;
    public static final int TYPE_BACKUP = 11;

    public String host;
    public int port;
    public int weight = TYPE_PRIMARY;
    public int connectCount = 2;
    public int timeoutMillis = 10000;

    public boolean isValid() {
        return !TextUtils.isEmpty(host) && port > 0;
    }

    public String toString() {
        return "host: " + host + ", port: " + port + ", weight:" + weight + ", connectCount:" + connectCount;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof HostAddress))
            return false;

        HostAddress host = (HostAddress) o;
        // Equality and hashing use only host and port, so entries that differ in weight or timeout
        // count as duplicates.
        return TextUtils.equals(this.host, host.host) && this.port == host.port;
    }

    @Override
    public int hashCode() {
        if (TextUtils.isEmpty(host))
            return 0;

        return host.hashCode() + port;
    }
}
