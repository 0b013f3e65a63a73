package com.jalnelix.optimize.launch;

import org.json.JSONObject;

/**
 * Launch diagnostics: whether initialization has finished, and the data collected about
 * activity starts made before it did.
 */
public final class LaunchMonitor {
    private static final LaunchMonitor INSTANCE = new LaunchMonitor();

    /**
     * Created by the first collector; null until then.
     */
    public JSONObject collectData;

    private LaunchMonitor() {
    }

    public static LaunchMonitor getInstance() {
        return INSTANCE;
    }

    /**
     * Whether the dispatcher has run all init phases.
     */
    public boolean isInitFinished() {
        return WDInitDispatcher.getInstance().isInitFinished();
    }
}
