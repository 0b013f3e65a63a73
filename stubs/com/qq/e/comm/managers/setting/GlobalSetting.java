// Stand-in for the GDT ad SDK's global settings: holds the switches the app sets; no ad network here.
package com.qq.e.comm.managers.setting;

import java.util.HashMap;
import java.util.Map;

public class GlobalSetting {
    private static final Map<String, Boolean> CONV_OPTIMIZE_INFO = new HashMap<>();
    private static volatile boolean collectAppInstallStatus = true;

    public static synchronized void setConvOptimizeInfo(Map<String, Boolean> info) {
        CONV_OPTIMIZE_INFO.clear();
        if (info != null) {
            CONV_OPTIMIZE_INFO.putAll(info);
        }
    }

    public static void setEnableCollectAppInstallStatus(boolean enable) {
        collectAppInstallStatus = enable;
    }
}
