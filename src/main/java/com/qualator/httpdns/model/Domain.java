package com.qualator.httpdns.model;

import java.util.List;

/**
 * A host as the HTTP DNS server resolved it: its addresses, how many seconds they stay valid
 * (ttl), when they were stored (lastTime, seconds) and the carrier-network key (sp) they were
 * resolved on.
 */
public class Domain {
    public String host;
    public List<Ip> ips;
    public long ttl;
    public long lastTime;
    public String sp;

    /**
     * True once ttl seconds have passed since lastTime.
     */
    public boolean isExpired(long nowSeconds) {
        return lastTime + ttl < nowSeconds;
    }

    public String firstIp() {
        if (ips == null) {
            return null;
        }
        for (Ip ip : ips) {
            if (ip != null && ip.ip != null && ip.ip.length() > 0) {
                return ip.ip;
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "Domain{host='" + host + "', ips=" + ips + ", ttl=" + ttl + ", lastTime=" + lastTime + ", sp='" + sp + "'}";
    }
}
