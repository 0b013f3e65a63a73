// Stand-in for the Weex engine (com.taobao.weex), which can't run here: whether the device's CPU is one the engine's native libraries are built for.
package com.taobao.weex.utils;

import android.os.Build;

public class WXSoInstallMgrSdk {
    public static boolean isCPUSupport() {
        String[] abis = Build.SUPPORTED_ABIS;
        if (abis == null) {
            return false;
        }
        for (String abi : abis) {
            if (abi != null && (abi.startsWith("arm") || abi.startsWith("x86"))) {
                return true;
            }
        }
        return false;
    }
}
