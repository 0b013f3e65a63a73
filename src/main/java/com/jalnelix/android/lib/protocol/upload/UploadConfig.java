package com.jalnelix.android.lib.protocol.upload;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * Settings the upload derives from the device: the kind of network, which picks the chunk size.
 */
final class UploadConfig {
    static final int NETWORK_UNKNOWN = 0;
    static final int NETWORK_WIFI = 1;
    static final int NETWORK_2G = 2;
    static final int NETWORK_3G = 3;
    static final int NETWORK_4G = 4;
    static final int NETWORK_5G = 5;

    private static final UploadConfig INSTANCE = new UploadConfig();

    private UploadConfig() {
    }

    static UploadConfig getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings("deprecation")
    int getNetworkType(Context context) {
        if (context == null) {
            return NETWORK_UNKNOWN;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected()) {
            return NETWORK_UNKNOWN;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI || info.getType() == ConnectivityManager.TYPE_ETHERNET) {
            return NETWORK_WIFI;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return NETWORK_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NETWORK_4G;
            case TelephonyManager.NETWORK_TYPE_NR:
                return NETWORK_5G;
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return NETWORK_UNKNOWN;
            default:
                return NETWORK_3G;
        }
    }
}
