package com.fenvolin.qualator.buyer.network;

/**
 * Hosts of the app's own HTTP API. URLs starting with HOST_PREFIX are the app's and may be
 * retried on the backup hosts the server hands out; the host that last answered is tried first.
 * The setting "api.base.url" (a system property) points the API elsewhere.
 */
public final class NetworkHostConfig {
    public static final String PROPERTY_BASE_URL = "api.base.url";
    public static final String baseUrl = resolveBaseUrl();
    public static final String HOST_PREFIX = baseUrl;

    private static volatile String[] hosts;
    private static volatile String currentHost;

    private NetworkHostConfig() {
    }

    private static String resolveBaseUrl() {
        String value = System.getProperty(PROPERTY_BASE_URL);
        if (value == null || value.length() == 0) {
            value = "https://api.example/wd/";
        }
        return value.endsWith("/") ? value : value + "/";
    }

    public static String[] getHosts() {
        String[] current = hosts;
        return current == null ? null : current.clone();
    }

    /**
     * The backup hosts handed out by the server.
     */
    public static String[] getBackupHosts() {
        return getHosts();
    }

    public static void setHosts(String[] newHosts) {
        hosts = newHosts == null ? null : newHosts.clone();
        String current = currentHost;
        if (current != null && newHosts != null) {
            for (String host : newHosts) {
                if (current.equals(host)) {
                    return;
                }
            }
            currentHost = null;
        }
    }

    /**
     * The host that answered last, or null when the primary host is in use.
     */
    public static String getCurrentHost() {
        return currentHost;
    }

    public static void markHostAvailable(String host) {
        currentHost = host;
    }
}
