/*
 * Resolves host names from IP strings supplied by a DnsCallback and caches the result, adding
 * system DNS answers learned in the background. resolve() builds the list from the callback's IPs,
 * appends any addresses an earlier prefetch stored for the host in the static resolvedCache, saves
 * the list in this instance's lookupCache for lookup(), and queues a DnsPrefetchTask that
 * refreshes resolvedCache with InetAddress.getAllByName. So the first resolve of a host returns
 * only callback addresses, and later ones also carry system results.
 */
package com.jalnelix.android.lib.adapter;

import com.jalnelix.android.lib.adaptee.Dns;
import com.jalnelix.android.lib.instrument.thread.ShadowExecutors;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.regex.Pattern;

/**
 * 通过回调提供的 IP 解析域名，并缓存解析结果
 */
public final class DnsResolver implements Dns {
    private static final String DNS_TAG = "jalnelix.dns";
    /**
     * Four worker threads, shared by every instance, run the prefetch tasks.
     */
    private static final ExecutorService executor =
            ShadowExecutors.newFixedThreadPool(4, "\u200bcom.jalnelix.android.lib.adapter.VDDns");

    /**
     * Static, so system results prefetched through one instance are merged into resolve() results
     * of all instances.
     */
    private static Map<String, List<InetAddress>> resolvedCache = new ConcurrentHashMap<>();

    static Map getResolvedCache() {
        return resolvedCache;
    }

    /**
     * Per instance; holds the last non-empty list resolve() built for each host, which is what
     * lookup() returns.
     */
    private Map<String, List<InetAddress>> lookupCache = new ConcurrentHashMap<>();

    private static final Pattern IP_PATTERN = Pattern.compile("([0-9a-fA-F]*:[0-9a-fA-F:.]*)|([\\d.]+)");

    private static boolean isIpLiteral(String host) {
        return host != null && host.length() != 0 && IP_PATTERN.matcher(host).matches();
    }

    private DnsCallback callback;

    public DnsResolver() {

    }

    public DnsResolver(DnsCallback callback) {
        this.callback = callback;
    }

    @Override
    public List<InetAddress> lookup(String hostname) {
        // Returns the list saved by the last non-empty resolve() of this host on this instance, or
        // null; nothing is resolved here.
        List<InetAddress> addresses = lookupCache.get(hostname);


        return addresses == null ? null : addresses;
    }

    @Override
    public void clearCache() {

        // Both maps are emptied before the callback is told, and any exception from this is
        // swallowed.
        try {
            if (resolvedCache != null) {
                resolvedCache.clear();
            }
            lookupCache.clear();

            if (callback != null) {
                callback.onCacheCleared();
            }

        } catch (Exception e) {

        }

    }

    public DnsCallback getCallback() {
        return this.callback;
    }

    @Override
    public List<InetAddress> resolve(String hostname) throws UnknownHostException {
        if (hostname == null) {
            throw new UnknownHostException();
        } else if (callback == null || !callback.isEnabled() || isIpLiteral(hostname)) {
            return null;
        } else {
            try {
                List<String> ipsForHost = null;
                ipsForHost = callback.getIpsForHost(hostname);

                List<InetAddress> addresses = new ArrayList<>();

                if (ipsForHost != null && ipsForHost.size() != 0) {
                    for (String ip : ipsForHost) {
                        // Each string goes through InetAddress.getByName; one that cannot be
                        // parsed or resolved throws, and the outer catch then returns null for the
                        // whole call.
                        InetAddress address = InetAddress.getByName(ip);
                        if (address == null) {

                            continue;
                        }
                        addresses.add(address);
                    }
                }
                try {

                    // Prefetched addresses follow the callback's, so callback IPs come first; an
                    // address found by both sources is kept twice.
                    if (resolvedCache.containsKey(hostname)) {
                        List<InetAddress> resolveAddresses = resolvedCache.get(hostname);
                        if (resolveAddresses != null && resolveAddresses.size() > 0) {
                            addresses.addAll(resolveAddresses);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (addresses.size() == 0) {

                    return null;
                } else {

                    lookupCache.put(hostname, addresses);
                    // A prefetch is queued for every non-empty result and replaces this host's
                    // resolvedCache entry once it finishes.
                    executor.execute(new DnsPrefetchTask(hostname));

                    return addresses;
                }

            } catch (Throwable throwable) {
                throwable.printStackTrace();
                return null;
            }
        }
    }

    private static class DnsPrefetchTask implements Runnable {
        private final String host;

        DnsPrefetchTask(String host) {
            this.host = host;
        }

        @Override
        public void run() {
            try {
                // Uses the system resolver; when it throws, the previous resolvedCache entry is
                // left in place.
                InetAddress[] addresses = InetAddress.getAllByName(host);

                if (addresses != null && addresses.length > 0) {
                    List<InetAddress> list = new ArrayList<>();
                    for (int i = 0; i < addresses.length; i++) {
                        list.add(addresses[i]);
                    }

                    Map map = getResolvedCache();
                    map.remove(host);
                    map.put(host, list);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }


    public interface DnsCallback {
        /**
         * 判断HTTPDNS是否可用
         */
        boolean isEnabled();

        void onHostFailure(String host);

        /**
         * 获取IP地址
         *
         * @param hostname host地址
         */
        List<String> getIpsForHost(String hostname);


        void onReset();

        String getHostAlias(String host);

        /**
         * 当网络缓存被清空
         */
        void onCacheCleared();
    }
}
