package com.fenvolin.net;

import android.content.Context;

import com.fenvolin.lib.statistics.AnalysisCommonHeader;
import com.fenvolin.payment.util.PaymentUtils;

/**
 * The app facts the network layer sends with its requests: the app's name, version, channel and
 * the device id.
 */
public final class NetInfo {

    private NetInfo() {
    }

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getAppVersion(Context context) {
        return AnalysisCommonHeader.getAppVersion(context);
    }

    public static String getChannel(Context context) {
        return AnalysisCommonHeader.getAppChannel(context);
    }

    public static String getDeviceId(Context context) {
        return PaymentUtils.getDeviceId(context);
    }
}
