// Stand-in for the privacy proxy library (com.yl.lib): hands telephony calls on to Android's TelephonyManager.
package com.yl.lib.privacy_proxy;

import android.telephony.TelephonyManager;

public class PrivacyTelephonyProxy {
    public static class TelephonyProxy {
        public static String getNetworkOperator(TelephonyManager manager) {
            return manager.getNetworkOperator();
        }

        @SuppressWarnings({"deprecation", "MissingPermission"})
        public static String getDeviceId(TelephonyManager manager) {
            return manager.getDeviceId();
        }

        @SuppressWarnings("MissingPermission")
        public static String getSubscriberId(TelephonyManager manager) {
            return manager.getSubscriberId();
        }
    }
}
