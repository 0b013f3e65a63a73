/*
 * A process-wide singleton facade for the HTTP DNS layer that forwards every call unchanged to one
 * CoreDNSImpl made in its private constructor. Callers reach it through getInstance() and hold no
 * other state of their own. The facade adds locking only around enableHttpDNS and the List form of
 * preLoadDomains. It also turns a DnsConfig into an HttpDNSConfiguration before forwarding init.
 */
package com.qualator.httpdns.core;

import android.content.Context;

import com.jalnelix.android.lib.adaptee.AdapteeManager;
import com.qualator.httpdns.cache.IDnsCache;
import com.qualator.httpdns.model.Domain;
import com.qualator.httpdns.provider.IDnsProvider;

import java.util.List;
import java.util.Set;

public class CoreDNS {

    /**
     * volatile makes a thread that reads a non-null instance also see the CoreDNSImpl set by the
     * constructor, which double-checked locking needs to be correct.
     */
    private static volatile CoreDNS instance;

    public static CoreDNS getInstance() {
        // The unlocked check skips the lock on every call after creation, and the second check
        // inside the lock stops two threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (CoreDNS.class) {
                if (instance == null) {
                    instance = new CoreDNS();
                }
            }
        }
        return instance;
    }

    /**
     * This is the single delegate behind every method below. It is assigned once in the
     * constructor and never replaced, so all state lives in the implementation.
     */
    private CoreDNSImpl coreDNSImpl;

    private CoreDNS() {
        coreDNSImpl=new CoreDNSImpl();
    }

    public AdapteeManager getAdapteeManager() {
        return coreDNSImpl.getAdapteeManager();
    }

    public boolean isDebug() {
        return coreDNSImpl.isDebug();
    }

    public boolean isMainProcess() {
        return  coreDNSImpl.isMainProcess();
    }

    public int getEnv() {
        return  coreDNSImpl.getEnv();
    }

    public String getEnvName() {
        return coreDNSImpl.getEnvName();
    }

    public String getHttpDnsHost() {
        return  coreDNSImpl.getHttpDnsHost();
    }

    public String getHttpDnsUrl() {

        return  coreDNSImpl.getHttpDnsUrl();
    }

    public String getHttpDnsSPFileName() {
        return  coreDNSImpl.getHttpDnsSPFileName();
    }

    public String getHttpDnsServerSPFileName() {
        return  coreDNSImpl.getHttpDnsServerSPFileName();
    }

    public String getHttpDnsTimeSPFileName() {
        return  coreDNSImpl.getHttpDnsTimeSPFileName();
    }

    public String[] getHttpDnsWhiteDomains() {
        return  coreDNSImpl.getHttpDnsWhiteDomains();
    }

    /**
     * http dns请求url
     *
     * @param sourceDomain 原域名
     */
    public String formatHttpDnsUrl(String sourceDomain) {
        return  coreDNSImpl.formatHttpDnsUrl(sourceDomain);
    }

    public String getAppId() {
        return  coreDNSImpl.getAppId();
    }

    public String getAppVersion() {
        return  coreDNSImpl.getAppVersion();
    }

    public String getOperator() {
        return  coreDNSImpl.getOperator();
    }

    /**
     * 获取设备id
     */
    public String getDeviceId() {
        return  coreDNSImpl.getDeviceId();
    }

    /**
     * 将httpdns返回的ip，缓存起来
     */
    public void putServerCache(String batchCache) {
        coreDNSImpl.putServerCache(batchCache);
    }

    public String getServerCache() {
        return  coreDNSImpl.getServerCache();
    }

    public void clearServerCache() {
        coreDNSImpl.clearServerCache();
    }

    /**
     * 是否为西法域名
     */
    public boolean isCompass(String sourceUrl) {
        return  coreDNSImpl.isCompass(sourceUrl);
    }

    public void updateLastTime() {
        coreDNSImpl.updateLastTime();
    }

    public void maybeDeleteCache() {
        coreDNSImpl.maybeDeleteCache();
    }

    public void addWhiteDomain(String... domains) {
        coreDNSImpl.addWhiteDomain(domains);
    }

    /**
     * 获取用户自己的白名单域名
     */
    public Set<String> getWhiteDomain() {
        return  coreDNSImpl.getWhiteDomain();
    }

    /**
     * 白名单域名和httpdns url中的域名，都作为内部的白名单
     */
    public Set<String> getInternalWhiteDomain() {
        return  coreDNSImpl.getInternalWhiteDomain();
    }

    public void removeWhiteDomain(String... domains) {
        coreDNSImpl.removeWhiteDomain(domains);
    }

    /**
     * This is package-private, so only code in com.qualator.httpdns.core can empty the white list
     * through the facade.
     */
    void clearWhiteDomain() {
        coreDNSImpl.clearWhiteDomain();
    }

    public boolean isWhiteDomain(String sourceUrl) {
        return  coreDNSImpl.isWhiteDomain(sourceUrl);
    }

    public IDnsCache getCache() {
        return  coreDNSImpl.getCache();
    }

    public void setCache(IDnsCache cache) {
        coreDNSImpl.setCache(cache);
    }

    public Context getContext() {
        return  coreDNSImpl.getContext();
    }

    public IDnsProvider getDnsProvider() {
        return  coreDNSImpl.getDnsProvider();
    }

    public void setDnsProvider(IDnsProvider dnsProvider) {
        coreDNSImpl.setDnsProvider(dnsProvider);
    }

    public boolean isEnableHttpDNS() {
        return  coreDNSImpl.isEnableHttpDNS();
    }

    /**
     * The method synchronizes on the singleton, so it and preLoadDomains(List) never run at the
     * same time; the other forwarders take no lock here.
     */
    public synchronized void enableHttpDNS(boolean enableHttpDNS) {
        coreDNSImpl.enableHttpDNS(enableHttpDNS);
    }

    public boolean useWhenTTLExpired() {
        return  coreDNSImpl.useWhenTTLExpired();
    }

    public void userWhenTTLExpired(boolean enable) {
        coreDNSImpl.userWhenTTLExpired(enable);
    }

    public String getHttpDnsHostFromInner() {
        return  coreDNSImpl.getHttpDnsHostFromInner();
    }

    public String getHttpDnsFromUDP() {
        return  coreDNSImpl.getHttpDnsFromUDP();
    }

    /**
     * The timeout and configuration overloads below replace this form; it is kept only for callers
     * that have not moved over.
     */
    @Deprecated
    public void init(Context context, boolean enableHttpDNS) {
        coreDNSImpl.init(context,enableHttpDNS);
    }

    public void init(Context context, int timeOut, boolean enableHttpDNS) {
        coreDNSImpl.init(context,timeOut,enableHttpDNS);
    }

    public void init(Context context, HttpDNSConfiguration configuration) {
        coreDNSImpl.init(context,configuration);
    }

    /**
     * Same as the HttpDNSConfiguration form; the ip version of the config is the address priority.
     */
    public void init(Context context, DnsConfig config) {
        // The values are copied field by field into a fresh builder. setEnv is never called, so
        // the environment always stays at the builder default of 3, whatever the DnsConfig holds.
        coreDNSImpl.init(context, HttpDNSConfiguration.newBuilder()
                .setEnabled(config.isEnabled())
                .setRetryCount(config.getRetryCount())
                .setTimeout(config.getTimeoutSeconds())
                .setPriority(config.getIpVersion())
                .build());
    }

    public void unInit() {
        coreDNSImpl.unInit();
    }

    public String getReplacedUrl(String originUrl) {
        return coreDNSImpl.getReplacedUrl(originUrl);
    }


    /**
     * 获得原域名 的ip 和 过期时间
     */
    public Domain getDomain(String originDomain) {
        return  coreDNSImpl.getDomain(originDomain);
    }

    /**
     * 需要刷新的域名
     */
    public List<Domain> getAllDomainForRefresh() {
        return  coreDNSImpl.getAllDomainForRefresh();
    }

    /**
     * 获得所有的域名和对应的ip
     */
    public List<Domain> getAllDomains() {
        return  coreDNSImpl.getAllDomains();
    }

    /**
     * 预先加载所有需要httpdns服务的域名
     */
    public void preLoadAll() {
        coreDNSImpl.preLoadAll();
    }

    /**
     * Unlike the List overload below, this varargs form takes no lock on the CoreDNS instance.
     */
    public void preLoadDomains(String... sourceUrls) {
        coreDNSImpl.preLoadDomains(sourceUrls);
    }

    /**
     * Holding the singleton's monitor serializes this overload with enableHttpDNS, so enabling and
     * a list preload cannot interleave.
     */
    public synchronized void preLoadDomains(List<String> sourceUrls) {
        coreDNSImpl.preLoadDomains(sourceUrls);
    }

    public String getSPAndNetwokType() {
        return  coreDNSImpl.getSPAndNetwokType();
    }

    public int getMaxCount() {
        return  coreDNSImpl.getMaxCount();
    }

}
