package com.jalnelix.android.lib.adapter;

/**
 * Settings of a {@link DnsAdapter}: the HTTPDNS switch and failure report (null keeps HTTPDNS
 * off, so the system resolver answers), and whether the system resolver is asked when the
 * adapter's own lookup finds nothing.
 */
public class DnsAdapterConfig {

    public DnsResolver.DnsCallback callback;
    public boolean fallbackToSystem = true;

    public DnsAdapterConfig() {
    }

    public DnsAdapterConfig(DnsResolver.DnsCallback callback) {
        this.callback = callback;
    }
}
