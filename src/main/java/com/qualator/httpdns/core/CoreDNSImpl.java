package com.qualator.httpdns.core;

import android.app.ActivityManager;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Process;
import android.text.TextUtils;

import com.jalnelix.android.lib.adaptee.AdapteeManager;
import com.jalnelix.android.lib.protocol.thor.ThorManager;
import com.qualator.httpdns.cache.IDnsCache;
import com.qualator.httpdns.model.Domain;
import com.qualator.httpdns.provider.IDnsProvider;
import com.qualator.httpdns.util.ExecutorUtil;
import com.qualator.httpdns.util.HttpDnsLog;
import com.qualator.httpdns.util.NetworkUtil;
import com.qualator.httpdns.util.SpUtil;
import com.qualator.httpdns.util.UrlUtil;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import melrelor.cache.SharedPrefsDnsCache;
import melrelor.network.NetworkManager;
import melrelor.provider.DefaultDnsProvider;

/**
 * The HTTP DNS client behind CoreDNS.
 * <p>
 * Only white-listed domains are resolved through the HTTP DNS server; their answers are kept in
 * the cache (per carrier network) until their ttl runs out. The server is the setting
 * "httpdns.host" (a system property) when given, else the host of the configured environment;
 * its address, once known, is kept so the server can be reached without system DNS. After
 * repeated server errors the provider switches HTTP DNS off.
 */
final class CoreDNSImpl {

    static final String PROPERTY_HOST = "httpdns.host";
    static final String PROPERTY_SCHEME = "httpdns.scheme";
    private static final String RESOLVE_PATH = "/resolve";
    private static final String KEY_SERVER = "server";
    private static final String KEY_LAST_TIME = "lastTime";
    private static final String KEY_DEVICE_ID = "deviceId";
    /**
     * Cached answers older than this are dropped at start, whatever their ttl.
     */
    private static final long CACHE_MAX_AGE_MILLIS = 7L * 24 * 60 * 60 * 1000;
    private static final int MAX_COUNT = 10;
    private static final java.util.regex.Pattern IP_PATTERN =
            java.util.regex.Pattern.compile("(\\d{1,3}\\.){3}\\d{1,3}|[0-9a-fA-F]*:[0-9a-fA-F:.]+");

    private Context context;
    private HttpDNSConfiguration configuration = HttpDNSConfiguration.newBuilder().build();
    private volatile boolean enableHttpDNS;
    private volatile boolean useWhenTTLExpired = true;
    private IDnsCache cache;
    private IDnsProvider dnsProvider;
    private final Set<String> whiteDomains = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    private final Set<String> internalWhiteDomains = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    private final Set<String> resolving = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    private NetworkStateReceiver networkStateReceiver;
    private String deviceId;

    AdapteeManager getAdapteeManager() {
        return ThorManager.getInstance().getAdapteeManager();
    }

    boolean isDebug() {
        AdapteeManager adapteeManager = getAdapteeManager();
        return adapteeManager != null && adapteeManager.isDebug();
    }

    boolean isMainProcess() {
        if (context == null) {
            return false;
        }
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null && manager.getRunningAppProcesses() != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return context.getPackageName().equals(info.processName);
                }
            }
        }
        return true;
    }

    int getEnv() {
        return configuration.getEnv();
    }

    String getEnvName() {
        switch (getEnv()) {
            case 1:
                return "daily";
            case 2:
                return "pre";
            default:
                return "online";
        }
    }

    String getHttpDnsHost() {
        String host = System.getProperty(PROPERTY_HOST);
        if (!TextUtils.isEmpty(host)) {
            return host;
        }
        switch (getEnv()) {
            case 1:
                return "httpdns.daily.example";
            case 2:
                return "httpdns.pre.example";
            default:
                return "httpdns.example";
        }
    }

    String getHttpDnsUrl() {
        return formatHttpDnsUrl(getHttpDnsHost());
    }

    String getHttpDnsSPFileName() {
        return "httpdns_cache_" + getEnvName();
    }

    String getHttpDnsServerSPFileName() {
        return "httpdns_server_" + getEnvName();
    }

    String getHttpDnsTimeSPFileName() {
        return "httpdns_time_" + getEnvName();
    }

    String[] getHttpDnsWhiteDomains() {
        Set<String> all = new LinkedHashSet<>(internalWhiteDomains);
        all.addAll(whiteDomains);
        return all.toArray(new String[0]);
    }

    /**
     * The resolve URL on the given server host or address.
     */
    String formatHttpDnsUrl(String sourceDomain) {
        String scheme = System.getProperty(PROPERTY_SCHEME);
        return (TextUtils.isEmpty(scheme) ? "https" : scheme) + "://" + sourceDomain + RESOLVE_PATH;
    }

    String getAppId() {
        return context != null ? context.getPackageName() : "unknown";
    }

    String getAppVersion() {
        if (context == null) {
            return "unknown";
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionName != null ? info.versionName : "unknown";
        } catch (Exception e) {
            return "unknown";
        }
    }

    String getOperator() {
        return context != null ? NetworkUtil.spToString(NetworkUtil.getSP(context)) : "unknown";
    }

    /**
     * A random id made once and kept, so the server can tell installations apart.
     */
    synchronized String getDeviceId() {
        if (deviceId == null && context != null) {
            deviceId = SpUtil.getString(context, getHttpDnsTimeSPFileName(), KEY_DEVICE_ID);
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = UUID.randomUUID().toString();
                SpUtil.putString(context, getHttpDnsTimeSPFileName(), KEY_DEVICE_ID, deviceId);
            }
        }
        return deviceId;
    }

    void putServerCache(String batchCache) {
        if (context != null && !TextUtils.isEmpty(batchCache)) {
            SpUtil.putString(context, getHttpDnsServerSPFileName(), KEY_SERVER, batchCache);
        }
    }

    /**
     * The resolve URL on the server's known address, or null when none is known.
     */
    String getServerCache() {
        if (context == null) {
            return null;
        }
        String address = SpUtil.getString(context, getHttpDnsServerSPFileName(), KEY_SERVER);
        return TextUtils.isEmpty(address) ? null : formatHttpDnsUrl(address);
    }

    void clearServerCache() {
        if (context != null) {
            SpUtil.clear(context, getHttpDnsServerSPFileName());
        }
    }

    /**
     * True for a URL that points at the HTTP DNS server itself, which is never resolved through it.
     */
    boolean isCompass(String sourceUrl) {
        String host = UrlUtil.extractHost(sourceUrl);
        return host != null && host.equalsIgnoreCase(hostOnly(getHttpDnsHost()));
    }

    private static String hostOnly(String hostAndPort) {
        int colon = hostAndPort.lastIndexOf(':');
        return colon > 0 && hostAndPort.indexOf(':') == colon ? hostAndPort.substring(0, colon) : hostAndPort;
    }

    void updateLastTime() {
        if (context != null) {
            SpUtil.putString(context, getHttpDnsTimeSPFileName(), KEY_LAST_TIME, String.valueOf(System.currentTimeMillis()));
        }
    }

    /**
     * Drops the whole cache when it was last written more than a week ago.
     */
    void maybeDeleteCache() {
        if (context == null || cache == null) {
            return;
        }
        String last = SpUtil.getString(context, getHttpDnsTimeSPFileName(), KEY_LAST_TIME);
        if (TextUtils.isEmpty(last)) {
            return;
        }
        try {
            if (System.currentTimeMillis() - Long.parseLong(last) > CACHE_MAX_AGE_MILLIS) {
                HttpDnsLog.log("[CoreDNS]=>maybeDeleteCache()=>cache too old, cleared");
                cache.clear();
            }
        } catch (NumberFormatException e) {
            cache.clear();
        }
    }

    void addWhiteDomain(String... domains) {
        if (domains == null) {
            return;
        }
        for (String domain : domains) {
            if (!TextUtils.isEmpty(domain)) {
                whiteDomains.add(domain.trim().toLowerCase(Locale.US));
            }
        }
    }

    Set<String> getWhiteDomain() {
        return whiteDomains;
    }

    Set<String> getInternalWhiteDomain() {
        return internalWhiteDomains;
    }

    void removeWhiteDomain(String... domains) {
        if (domains == null) {
            return;
        }
        for (String domain : domains) {
            if (domain != null) {
                whiteDomains.remove(domain.trim().toLowerCase(Locale.US));
            }
        }
    }

    void clearWhiteDomain() {
        whiteDomains.clear();
    }

    /**
     * True when the URL's host (or the bare host given) is white-listed.
     */
    boolean isWhiteDomain(String sourceUrl) {
        String host = UrlUtil.extractHost(sourceUrl);
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        host = host.toLowerCase(Locale.US);
        return whiteDomains.contains(host) || internalWhiteDomains.contains(host);
    }

    IDnsCache getCache() {
        return cache;
    }

    void setCache(IDnsCache cache) {
        this.cache = cache;
    }

    Context getContext() {
        return context;
    }

    IDnsProvider getDnsProvider() {
        return dnsProvider;
    }

    void setDnsProvider(IDnsProvider dnsProvider) {
        this.dnsProvider = dnsProvider;
    }

    boolean isEnableHttpDNS() {
        return enableHttpDNS;
    }

    void enableHttpDNS(boolean enableHttpDNS) {
        HttpDnsLog.log("[CoreDNS]=>enableHttpDNS()=>" + enableHttpDNS);
        this.enableHttpDNS = enableHttpDNS;
    }

    boolean useWhenTTLExpired() {
        return useWhenTTLExpired;
    }

    void userWhenTTLExpired(boolean enable) {
        this.useWhenTTLExpired = enable;
    }

    String getHttpDnsHostFromInner() {
        return getHttpDnsUrl();
    }

    /**
     * The resolve URL on the server address found by plain (UDP) DNS; null when it can't be
     * found. The address is kept for later calls.
     */
    String getHttpDnsFromUDP() {
        String host = hostOnly(getHttpDnsHost());
        try {
            InetAddress address = InetAddress.getByName(host);
            String ip = address.getHostAddress();
            if (TextUtils.isEmpty(ip)) {
                return null;
            }
            String hostAndPort = getHttpDnsHost();
            String port = hostAndPort.equals(host) ? "" : hostAndPort.substring(host.length());
            String server = (ip.indexOf(':') >= 0 ? "[" + ip + "]" : ip) + port;
            putServerCache(server);
            return formatHttpDnsUrl(server);
        } catch (Exception e) {
            HttpDnsLog.log("[CoreDNS]=>getHttpDnsFromUDP()=>" + e);
            return null;
        }
    }

    void init(Context context, boolean enableHttpDNS) {
        init(context, new HttpDNSConfiguration.Builder(configuration).setEnabled(enableHttpDNS).build());
    }

    void init(Context context, int timeOut, boolean enableHttpDNS) {
        init(context, new HttpDNSConfiguration.Builder(configuration).setTimeout(timeOut).setEnabled(enableHttpDNS).build());
    }

    synchronized void init(Context context, HttpDNSConfiguration configuration) {
        if (context == null) {
            throw new IllegalArgumentException("context can't be null");
        }
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (configuration != null) {
            this.configuration = configuration;
        }
        this.enableHttpDNS = this.configuration.isEnabled();
        internalWhiteDomains.add(hostOnly(ThorManager.getInstance().getThorHost()).toLowerCase(Locale.US));
        NetworkManager.getInstance(this.context).init();
        if (cache == null) {
            cache = new SharedPrefsDnsCache(this.context);
        }
        if (dnsProvider == null) {
            dnsProvider = new DefaultDnsProvider();
        }
        if (networkStateReceiver == null) {
            networkStateReceiver = new NetworkStateReceiver();
            try {
                this.context.registerReceiver(networkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            } catch (Exception e) {
                HttpDnsLog.log("[CoreDNS]=>init()=>register receiver failed", e);
            }
        }
        maybeDeleteCache();
        HttpDnsLog.log("[CoreDNS]=>init()=>enabled:" + enableHttpDNS + " env:" + getEnvName());
        if (enableHttpDNS) {
            preLoadAll();
        }
    }

    synchronized void unInit() {
        enableHttpDNS = false;
        if (networkStateReceiver != null && context != null) {
            try {
                context.unregisterReceiver(networkStateReceiver);
            } catch (Exception ignore) {
            }
        }
        networkStateReceiver = null;
    }

    /**
     * The URL with its host replaced by a resolved address; the URL itself when the host is not
     * resolved through HTTP DNS.
     */
    String getReplacedUrl(String originUrl) {
        if (originUrl == null) {
            return null;
        }
        String host = UrlUtil.extractHost(originUrl);
        Domain domain = getDomain(host);
        String ip = domain != null ? domain.firstIp() : null;
        if (TextUtils.isEmpty(ip)) {
            return originUrl;
        }
        return UrlUtil.replaceHost(originUrl, host, ip);
    }

    /**
     * The cached answer for a white-listed host; when there is none, or it expired and expired
     * answers may not be used, the server is asked (retrying as configured). An expired answer
     * that may be used is returned while a fresh one is fetched in the background.
     */
    Domain getDomain(String originDomain) {
        if (!enableHttpDNS || TextUtils.isEmpty(originDomain) || cache == null || dnsProvider == null) {
            return null;
        }
        final String host = UrlUtil.extractHost(originDomain);
        if (TextUtils.isEmpty(host) || isIpAddress(host) || isCompass(host) || !isWhiteDomain(host)) {
            return null;
        }
        Domain cached = cache.get(host);
        long now = System.currentTimeMillis() / 1000;
        String spKey = NetworkManager.getInstance(context).getSpKey();
        if (cached != null && cached.firstIp() != null && TextUtils.equals(cached.sp, spKey)) {
            if (!cached.isExpired(now)) {
                MonitorManager.reportCacheHit(host, false, 0, null);
                return cached;
            }
            if (useWhenTTLExpired) {
                MonitorManager.reportCacheHit(host, true, 0, "ttl expired");
                preLoadDomains(host);
                return cached;
            }
        }
        return resolve(host);
    }

    /**
     * An address needs no name lookup.
     */
    private static boolean isIpAddress(String host) {
        return IP_PATTERN.matcher(host).matches();
    }

    private Domain resolve(String host) {
        int attempts = Math.max(1, configuration.getRetryCount());
        for (int i = 0; i < attempts && enableHttpDNS; i++) {
            List<Domain> domains = dnsProvider.requestDns(host);
            if (domains == null || domains.isEmpty()) {
                continue;
            }
            Domain match = null;
            for (Domain domain : domains) {
                if (domain == null || domain.host == null) {
                    continue;
                }
                cache.put(domain);
                if (domain.host.equalsIgnoreCase(host)) {
                    match = domain;
                }
            }
            updateLastTime();
            if (match != null) {
                return match;
            }
        }
        return null;
    }

    List<Domain> getAllDomainForRefresh() {
        List<Domain> result = new ArrayList<>();
        if (cache == null) {
            return result;
        }
        long now = System.currentTimeMillis() / 1000;
        List<Domain> all = cache.getAll();
        if (all != null) {
            for (Domain domain : all) {
                if (domain != null && domain.isExpired(now)) {
                    result.add(domain);
                }
            }
        }
        return result;
    }

    List<Domain> getAllDomains() {
        List<Domain> all = cache != null ? cache.getAll() : null;
        return all != null ? all : new ArrayList<Domain>();
    }

    void preLoadAll() {
        preLoadDomains(Arrays.asList(getHttpDnsWhiteDomains()));
    }

    void preLoadDomains(String... sourceUrls) {
        if (sourceUrls != null) {
            preLoadDomains(Arrays.asList(sourceUrls));
        }
    }

    /**
     * Resolves the hosts in the background, each at most once at a time.
     */
    void preLoadDomains(List<String> sourceUrls) {
        if (!enableHttpDNS || sourceUrls == null || dnsProvider == null || cache == null) {
            return;
        }
        for (String sourceUrl : sourceUrls) {
            final String host = UrlUtil.extractHost(sourceUrl);
            if (TextUtils.isEmpty(host) || isIpAddress(host) || isCompass(host) || !resolving.add(host)) {
                continue;
            }
            ExecutorUtil.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        resolve(host);
                    } finally {
                        resolving.remove(host);
                    }
                }
            });
        }
    }

    String getSPAndNetwokType() {
        return context != null ? NetworkManager.getInstance(context).getSpKey() : null;
    }

    int getMaxCount() {
        return MAX_COUNT;
    }
}
