/*
 * Builds HttpDns monitoring events as string maps and hands them to the Monitor obtained from
 * CoreDNS under the event name httpdns. Each report helper fills a HookMap, which normalizes
 * values as they are put, then calls report. Exceptions while building or sending are printed and
 * not rethrown, and no event is sent when no Monitor is available.
 */
package com.qualator.httpdns.core;

import com.jalnelix.android.lib.adaptee.Monitor;

import java.util.HashMap;

public class MonitorManager {

    public static final int MONITOR_ID = 3117;
    public static final String MODULE_NAME = "HttpDns";

    public static final String CACHE_HIT_HOST = "cacheHitHost";
    public static final String CACHE_HIT_FAIL_REASON = "cacheHitFailReason";
    public static final String CACHE_HIT_TIME = "cacheHitTime";
    public static final String DNS_FAIL_REASON = "dnsFailReason";
    public static final String DNS_TIME = "dnsTime";
    public static final String FAILED = "failed";
    public static final String DNS_SERVER_FAIL_MAX_COUNT = "dnsServerFailMaxCount";

    /**
     * Null values become empty strings and every ASCII comma becomes a full-width comma, so a
     * reason of "a,b" is stored as "a，b" and no value put through this method contains an ASCII
     * comma.
     */
    private static class HookMap extends HashMap<String, String> {
        @Override
        public String put(String key, String value) {
            if (value == null) {
                value = "";
            } else {
                value = value.replaceAll(",", "，");
            }
            return super.put(key, value);
        }
    }

    public static void reportCacheHit(String host, boolean isFailed, int cacheHitTime, String cacheHitFailReason) {
        try {
            HookMap log = new HookMap();
            log.put(MonitorManager.CACHE_HIT_HOST, host);
            log.put(MonitorManager.CACHE_HIT_FAIL_REASON, cacheHitFailReason);
            log.put(MonitorManager.CACHE_HIT_TIME, String.valueOf(cacheHitTime));
            log.put(MonitorManager.FAILED, String.valueOf(isFailed));
            // Distinguishes this event from reportDnsTime's, which uses args2;
            // reportServerFailLimit puts no argument entry.
            log.put("argument", "args1");
            MonitorManager.report(log);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportDnsTime(boolean isFailed, String reason, long dnsTime) {
        try {
            HookMap log = new HookMap();
            log.put(MonitorManager.DNS_FAIL_REASON, reason);
            log.put(MonitorManager.DNS_TIME, String.valueOf(dnsTime));
            log.put(MonitorManager.FAILED, String.valueOf(isFailed));
            log.put("argument", "args2");
            MonitorManager.report(log);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void reportServerFailLimit(int maxFailLimit) {
        try {
            HookMap log = new HookMap();
            log.put(MonitorManager.DNS_SERVER_FAIL_MAX_COUNT, String.valueOf(maxFailLimit));
            // This event is always reported as not failed; only the limit value varies between
            // calls.
            log.put(MonitorManager.FAILED, String.valueOf(false));
            MonitorManager.report(log);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void report(HookMap log) {
        Monitor monitor = CoreDNS.getInstance().getAdapteeManager().getMonitor();
        // With no Monitor configured the event is dropped without any error.
        if (monitor != null) {
            monitor.track("httpdns", log);
        }
    }

}
