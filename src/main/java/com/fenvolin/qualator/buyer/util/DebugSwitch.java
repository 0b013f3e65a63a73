package com.fenvolin.qualator.buyer.util;

import com.fenvolin.env.EnvController;

/**
 * Whether the debug tools show: a debuggable build, or the app running against the test (daily)
 * servers.
 */
public class DebugSwitch {

    private DebugSwitch() {
    }

    public static boolean isDebug() {
        return Builder.isDebug();
    }

    public static boolean isTestServer() {
        return EnvController.getInstance().getCurrentEnv() == EnvController.Env.Daily;
    }
}
