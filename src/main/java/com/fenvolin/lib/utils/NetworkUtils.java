package com.fenvolin.lib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Whether a network is connected, and which kind. The type codes are the network library's
 * (com.fenvolin.net.request.SystemUtil): 0 Wi-Fi, 1 2G, 2 3G, 3 4G, 4 unknown, 5 other mobile.
 */
public class NetworkUtils {

    public static final int NETWORKTYPE_WIFI = 0;
    public static final int NETWORKTYPE_2G = 1;
    public static final int NETWORKTYPE_3G = 2;
    public static final int NETWORKTYPE_4G = 3;
    public static final int NETWORKTYPE_UNKNOWN = 4;
    public static final int NETWORKTYPE_MOBILE = 5;

    /** Whether a network is connected. */
    public static boolean isNetworkAvalid(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean hasNetWork(Context context) {
        return isNetworkAvalid(context);
    }

    /**
     * The type of this network: unknown for a null context or info; mobile networks by their
     * subtype, generations not listed counting as plain mobile.
     */
    public static int getNetworkType(Context context, NetworkInfo networkInfo) {
        if (networkInfo == null || context == null) {
            return NETWORKTYPE_UNKNOWN;
        }
        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            return NETWORKTYPE_WIFI;
        }
        if (networkInfo.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NETWORKTYPE_UNKNOWN;
        }
        switch (networkInfo.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NETWORKTYPE_4G;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
                return NETWORKTYPE_3G;
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return NETWORKTYPE_2G;
            default:
                return NETWORKTYPE_MOBILE;
        }
    }
}
