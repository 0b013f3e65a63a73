package com.jalnelix.android.lib.adapter;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.Dns;

/**
 * OkHttp {@link Dns} on the app's {@link DnsResolver} (HTTPDNS when its callback enables it).
 * The adapter made last is also the one {@link AdapterDns} uses.
 */
public class DnsAdapter implements Dns {

    private static volatile DnsAdapter sDefault;

    private final DnsResolver resolver;
    private final boolean fallbackToSystem;

    public DnsAdapter() {
        this(new DnsAdapterConfig());
    }

    public DnsAdapter(DnsAdapterConfig config) {
        DnsAdapterConfig c = config == null ? new DnsAdapterConfig() : config;
        this.resolver = new DnsResolver(c.callback);
        this.fallbackToSystem = c.fallbackToSystem;
        sDefault = this;
    }

    /** The adapter made last, or null. */
    public static DnsAdapter getDefault() {
        return sDefault;
    }

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        UnknownHostException failure = null;
        try {
            List<InetAddress> addresses = resolver.resolve(hostname);
            if (addresses != null && !addresses.isEmpty()) {
                return addresses;
            }
        } catch (UnknownHostException e) {
            failure = e;
        }
        if (fallbackToSystem) {
            return Dns.SYSTEM.lookup(hostname);
        }
        throw failure != null ? failure : new UnknownHostException(hostname);
    }

    public void clearCache() {
        resolver.clearCache();
    }
}
