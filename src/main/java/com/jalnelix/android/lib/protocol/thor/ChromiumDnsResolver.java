/*
 * Resolves a host name for the interface method a by trying three sources in turn and returning
 * the first non-empty list. The sources are the host-supplied Dns from ThorManager's adaptee
 * manager, then OkHttp's Dns.SYSTEM, then InetAddress.getAllByName.
 */
package com.jalnelix.android.lib.protocol.thor;

import com.jalnelix.android.lib.adaptee.Dns;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.List;

final class ChromiumDnsResolver implements org.chromium.net.i {

    @Override
    public List<InetAddress> a(String hostname) throws UnknownHostException {
        // A null name fails at once with a message-less UnknownHostException, before any resolver
        // is asked.
        if (hostname == null) {
            throw new UnknownHostException();
        }

        // 1. 尝试用Thor宿主提供的DNS解析库
        Dns dns = ThorManager.getInstance().getAdapteeManager().getDns();
        if (dns != null) {
            List<InetAddress> adapteeDnsList = dns.resolve(hostname);
            if (adapteeDnsList != null && adapteeDnsList.size() > 0) {
                return adapteeDnsList;
            }
        }

        // 2. 尝试用系统提供的DNS解析库
        try {
            List<InetAddress> systemDnsList = okhttp3.Dns.SYSTEM.lookup(hostname);
            if (systemDnsList != null && systemDnsList.size() > 0) {
                return systemDnsList;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 3. 如果到这里还没找到，直接用系统解析
        try {
            InetAddress[] addresses = Inet4Address.getAllByName(hostname);
            return Arrays.asList(addresses);
        } catch (NullPointerException e) {
            UnknownHostException unknownHostException
                    = new UnknownHostException("Thor Broken system behaviour for dns lookup of " + hostname);
            unknownHostException.initCause(e);
            throw unknownHostException;
        }
    }

}
