package com.jalnelix.android.lib.adapter;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import okhttp3.Dns;

/**
 * OkHttp {@link Dns} that asks the app's current {@link DnsAdapter}, or the system resolver when
 * none was made.
 */
public class AdapterDns implements Dns {

    @Override
    public List<InetAddress> lookup(String hostname) throws UnknownHostException {
        DnsAdapter adapter = DnsAdapter.getDefault();
        return adapter != null ? adapter.lookup(hostname) : Dns.SYSTEM.lookup(hostname);
    }
}
