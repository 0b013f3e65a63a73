/*
 * Describes one server endpoint with its weight, connection count and timeout; equality and
 * hashing depend only on host and port.
 */
package melrelor.link2;

import android.text.TextUtils;

public class ServerAddress {

    public static final int TYPE_PRIMARY = 10;
    public static final int TYPE_BACKUP = 11;

    /**
     * 服务地址
     */
    public String host;
    /**
     * 端口号
     */
    public int port;
    /**
     * 线路权重
     */
    public int weight = TYPE_PRIMARY;
    /**
     * 连接次数
     */
    public int connectCount = 2;
    /**
     * 链接超时时间
     */
    public int connectTimeout = 10 * 1000;

    /**
     * Requires a non-empty host and a positive port, so port 0 or a null host is invalid.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(host) && port > 0;
    }

    @Override
    public String toString() {
        return "host: " + host + ", port: " + port + ", weight:" + weight + ", connectCount:" + connectCount;
    }

    /**
     * Weight, connectCount and connectTimeout are ignored, so a primary entry and a backup entry
     * with the same host and port are equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ServerAddress))
            return false;
        ServerAddress other = (ServerAddress) obj;
        return TextUtils.equals(host, other.host) && port == other.port;
    }

    @Override
    public int hashCode() {
        // Matches equals: a null or empty host hashes to 0, and any other host hashes to its hash
        // code plus the port.
        if (TextUtils.isEmpty(host)) {
            return 0;
        }
        return host.hashCode() + port;
    }
}
