package com.fenvolin.util;

import android.content.Context;

/**
 * The active network's kind as NetWorkChangeUtil reads it: "wifi", "2G", "3G", "4G" (5G counts
 * as 4G), or "" when offline or unknown.
 */
public final class NetworkTypeName {

    private NetworkTypeName() {
    }

    public static String get(Context context) {
        String type = NetWorkUtil.getNetworkType(context);
        switch (type) {
            case NetWorkUtil.WIFI:
                return "wifi";
            case "2g":
                return "2G";
            case "3g":
                return "3G";
            case "4g":
            case "5g":
                return "4G";
            default:
                return "";
        }
    }
}
