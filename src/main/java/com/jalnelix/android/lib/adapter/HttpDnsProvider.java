package com.jalnelix.android.lib.adapter;

import com.qualator.httpdns.cache.IDnsCache;
import com.qualator.httpdns.core.CoreDNS;
import com.qualator.httpdns.model.Domain;
import com.qualator.httpdns.model.Ip;

import java.util.ArrayList;
import java.util.List;

/**
 * The HTTP DNS answers of {@link CoreDNS} for the network client's resolver: only white-listed hosts are answered,
 * a host that failed is dropped from the cache so it is asked for again.
 */
public final class HttpDnsProvider implements DnsResolver.DnsCallback {

    @Override
    public boolean isEnabled() {
        return CoreDNS.getInstance().isEnableHttpDNS();
    }

    @Override
    public void onHostFailure(String host) {
        IDnsCache cache = CoreDNS.getInstance().getCache();
        if (cache != null && host != null) {
            cache.remove(host);
        }
    }

    @Override
    public List<String> getIpsForHost(String hostname) {
        Domain domain = hostname == null ? null : CoreDNS.getInstance().getDomain(hostname);
        if (domain == null || domain.ips == null || domain.ips.isEmpty()) {
            return null;
        }
        List<String> ips = new ArrayList<>();
        for (Ip ip : domain.ips) {
            if (ip != null && ip.ip != null) {
                ips.add(ip.ip);
            }
        }
        return ips.isEmpty() ? null : ips;
    }

    @Override
    public void onReset() {
        IDnsCache cache = CoreDNS.getInstance().getCache();
        if (cache != null) {
            cache.clear();
        }
    }

    @Override
    public String getHostAlias(String host) {
        return host;
    }

    @Override
    public void onCacheCleared() {
        onReset();
    }
}
