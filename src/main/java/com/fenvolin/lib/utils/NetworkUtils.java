package com.fenvolin.lib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenvolin.net.request.SystemUtil;

/**
 * Whether a network is connected, and which kind (the types of {@link SystemUtil}).
 */
public class NetworkUtils {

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

    /** {@link SystemUtil#NETWORKTYPE_WIFI}, 2G, 3G, 4G, mobile or unknown. */
    public static int getNetworkType(Context context, NetworkInfo networkInfo) {
        return SystemUtil.getNetworkType(context, networkInfo);
    }
}
