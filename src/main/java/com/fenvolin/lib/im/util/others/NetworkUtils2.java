package com.fenvolin.lib.im.util.others;

import android.content.Context;

/**
 * 网络是否可用，交给 NetworkUtil
 */
public class NetworkUtils2 {

    public static boolean isNetworkAvailable(Context context) {
        return NetworkUtil.isNetworkAvailable(context);
    }

    public static boolean isConnected(Context context) {
        return NetworkUtil.isNetworkAvailable(context);
    }
}
