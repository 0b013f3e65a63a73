package com.fenvolin.lib.statistics;

/**
 * The values every analysis report carries: the app key, the user and device ids, the position.
 */
public final class CommonParams {
    private static volatile String appKey;

    public static volatile String userId;
    public static volatile String guid;
    public static volatile String suid;
    public static volatile String latitude;
    public static volatile String longitude;

    private CommonParams() {
    }

    public static String getAppKey() {
        return appKey;
    }

    public static void setAppKey(String key) {
        appKey = key;
    }
}
