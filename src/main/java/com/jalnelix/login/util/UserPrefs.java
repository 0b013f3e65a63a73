package com.jalnelix.login.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvolin.lib.storage.StorageManager;
import com.jalnelix.login.WdLogin;

/**
 * The login's own preferences ("VDLogin" and the app name), where the user's cookies were kept.
 */
public class UserPrefs {

    private static final String PREFS_PREFIX = "VDLogin";

    public static String getString(Context context, String key) {
        SharedPreferences prefs = StorageManager.getInstance().getSharedPreferences(context,
                PREFS_PREFIX + WdLogin.getInstance().getAppName(), Context.MODE_PRIVATE, true);
        return prefs == null ? null : prefs.getString(key, null);
    }
}
