/*
 * Adapts the CoreDNS singleton to the HttpDnsProvider interface. It passes through host
 * resolution, cache removal, disabling and running state, and sends host and code logs to the DNS
 * monitor when one exists. getIpList keeps only entries that look like IP literals. isEnabled
 * reads the VapCore configuration rather than CoreDNS, so it reports the configured setting, not
 * the state changed by toggleDns.
 */
package com.qualator.network.vap.httpdns;

import com.qualator.httpdns.core.CoreDNS;
import com.qualator.httpdns.model.Domain;
import com.qualator.httpdns.model.Ip;
import com.qualator.httpdns.monitor.DnsMonitor;
import com.qualator.network.vap.core.VapCore;
import com.qualator.network.vap.core.configuration.dns.HttpDnsProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class WDHttpDns implements HttpDnsProvider {
    private static final Pattern IP_PATTERN = Pattern.compile("([0-9a-fA-F]*:[0-9a-fA-F:.]*)|([\\d.]+)");

    public boolean isIp(String host) {
        return IP_PATTERN.matcher(host).matches();
    }

    @Override
    public String resolveHost(String host) {
        return CoreDNS.getInstance().getIp(host);
    }

    @Override
    public List<String> getIpList(String host) {
        // The result is null, never an empty list, when the domain is unknown, has no ips, or has
        // no entry passing isIp, so callers must check for null.
        Domain domain = CoreDNS.getInstance().getDomain(host);
        List<String> ret = null;
        if (domain != null && domain.ips != null) {
            List<String> ips = new ArrayList<>();
            for (Ip ipObj : domain.ips) {
                String ip = ipObj.ip;
                if (isIp(ip)) {
                    ips.add(ip);
                }
            }
            ret = ips.size() == 0 ? null : ips;
        }
        return ret;
    }

    @Override
    public void invalidateHost(String host) {
        CoreDNS.getInstance().getCache().remove(host);
    }

    @Override
    public void toggleDns() {
        // Every call disables CoreDNS; nothing here turns it back on.
        CoreDNS.getInstance().setEnabled(false);
    }

    @Override
    public boolean isEnabled() {
        return VapCore.getInstance().getConfiguration().isHttpDnsEnabled();
    }

    @Override
    public void logHost(String host) {
        // When CoreDNS has no monitor, the host is simply not logged; logCode below follows the
        // same rule.
        DnsMonitor monitor = CoreDNS.getInstance().getMonitor();
        if (monitor != null) {
            monitor.logHost(host);
        }
    }

    @Override
    public void logCode(int code) {
        DnsMonitor monitor = CoreDNS.getInstance().getMonitor();
        if (monitor != null) {
            monitor.logCode(code);
        }
    }

    @Override
    public boolean isRunning() {
        return CoreDNS.getInstance().isRunning();
    }
}
