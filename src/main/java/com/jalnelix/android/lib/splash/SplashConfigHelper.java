package com.jalnelix.android.lib.splash;

import android.content.Context;
import android.text.TextUtils;

import com.qualator.configcenter.ConfigCenter;

/**
 * The splash switch from the config center: "0" or "false" turns the splash off; no value leaves
 * it on.
 */
final class SplashConfigHelper {
    static final String SWITCH_KEY = "splash_switch";

    private SplashConfigHelper() {
    }

    static String getSwitch(Context context) {
        return ConfigCenter.getInstance().getConfigSync(context, SWITCH_KEY, String.class);
    }

    static boolean isEnabled(Context context) {
        String value = getSwitch(context);
        return TextUtils.isEmpty(value) || !("0".equals(value) || "false".equalsIgnoreCase(value));
    }
}
