package com.fenvolin.qualator.buyer.util;

import android.preference.PreferenceManager;

/**
 * The debug page's settings, kept in the app's default preferences.
 */
public final class AppSettings {

    private AppSettings() {
    }

    /** Whether logging is on (the debug page's "log_enable"); off until the page turns it on. */
    public static boolean isLogEnable() {
        return PreferenceManager.getDefaultSharedPreferences(AppUtil.getAppContext()).getBoolean("log_enable", false);
    }
}
