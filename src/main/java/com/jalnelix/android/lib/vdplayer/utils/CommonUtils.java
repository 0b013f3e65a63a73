/*
 * Classifies the current connection by comparing the network type string that NetWorkUtil reports
 * for the application against fixed labels. A null or empty type makes both checks return false.
 */
package com.jalnelix.android.lib.vdplayer.utils;

import android.text.TextUtils;

import com.fenvolin.Globals;
import com.fenvolin.util.NetWorkUtil;

public final class CommonUtils {

    private static final String TAG = "CommonUtils";

    public static boolean isWifi() {
        String type =  NetWorkUtil.getNetworkType(Globals.getApplication());

        if (TextUtils.isEmpty(type)) {
            return false;
        }

        return TextUtils.equals("wifi", type);
    }

    public static boolean isMobileNetwork() {

        String type =  NetWorkUtil.getNetworkType(Globals.getApplication());

        if (TextUtils.isEmpty(type)) {
            return false;
        }



        // Only the exact, case-sensitive labels 2G, 3G and 4G count, so any other reported value
        // gives false here.
        return TextUtils.equals("2G", type) || TextUtils.equals("3G", type) || TextUtils.equals("4G", type);
    }
}
