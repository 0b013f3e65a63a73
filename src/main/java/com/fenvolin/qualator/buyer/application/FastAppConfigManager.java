package com.fenvolin.qualator.buyer.application;

import android.app.Application;
import android.util.Log;

import com.qualator.configcenter.ConfigCenter;

/**
 * Reads the fast-start switch (FastAppConfig) stored by the config center, once, at attach time.
 */
final class FastAppConfigManager {
    static final String CONFIG_KEY = "fastapp_config";

    private static volatile FastAppConfig sConfig = new FastAppConfig();

    private FastAppConfigManager() {
    }

    /**
     * A missing or unreadable stored value keeps the default (fast start off).
     */
    static void init(Application application) {
        try {
            FastAppConfig config = ConfigCenter.getInstance().getConfigSync(application, CONFIG_KEY, FastAppConfig.class);
            if (config != null) {
                sConfig = config;
            }
        } catch (Throwable e) {
            Log.w("FastAppConfig", "fast app config not readable", e);
        }
    }

    static boolean isEnable() {
        return sConfig.enable;
    }
}
