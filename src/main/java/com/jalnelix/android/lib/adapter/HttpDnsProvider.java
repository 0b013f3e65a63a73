package com.jalnelix.android.lib.adapter;

import com.qualator.httpdns.cache.IDnsCache;
import com.qualator.httpdns.core.CoreDNS;
import com.qualator.httpdns.model.Domain;
import com.qualator.httpdns.model.Ip;

import java.util.ArrayList;
import java.util.List;

/**
 * The HTTPDNS answers a {@link DnsResolver} asks for, taken from {@link CoreDNS}: its switch, the
 * addresses of a domain, and its cache, which a failing host or a reset clears.
 */
public class HttpDnsProvider implements DnsResolver.DnsCallback {

    @Override
    public boolean isEnabled() {
        return CoreDNS.getInstance().isEnableHttpDNS();
    }

    @Override
    public void onHostFailure(String host) {
        IDnsCache cache = CoreDNS.getInstance().getCache();
        if (cache != null) {
            cache.remove(host);
        }
    }

    @Override
    public List<String> getIpsForHost(String hostname) {
        Domain domain = CoreDNS.getInstance().getDomain(hostname);
        if (domain == null || domain.ips == null) {
            return null;
        }
        List<String> ips = new ArrayList<>();
        for (Ip ip : domain.ips) {
            if (ip != null && ip.ip != null && ip.ip.length() > 0) {
                ips.add(ip.ip);
            }
        }
        return ips;
    }

    @Override
    public void onReset() {
        onCacheCleared();
    }

    @Override
    public String getHostAlias(String host) {
        return host;
    }

    @Override
    public void onCacheCleared() {
        IDnsCache cache = CoreDNS.getInstance().getCache();
        if (cache != null) {
            cache.clear();
        }
    }
}
