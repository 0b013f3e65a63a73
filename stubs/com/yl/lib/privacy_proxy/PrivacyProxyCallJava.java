// Stand-in for the privacy proxy library (com.yl.lib): hands each guarded call on to the real Android call.
package com.yl.lib.privacy_proxy;

import android.net.wifi.WifiManager;

public class PrivacyProxyCallJava {
    public static boolean isWifiEnabled(WifiManager manager) {
        return manager.isWifiEnabled();
    }
}
