package com.jalnelix.android.lib.wdaccount.core.utils;

import android.content.Context;
import android.content.res.Configuration;

import com.jalnelix.android.lib.wdaccount.core.ACCoreConfig;
import com.jalnelix.android.lib.wdaccount.utils.ACLogger;

/**
 * The account library's context, log and app switches.
 */
public class ACLogUtils {

    /** Set to "true" to open the library's own pages instead of the router the app configured. */
    private static final String KEY_USE_DEFAULT_ROUTER = "sp_key_wdaccount_use_default_router";

    public static Context getContext() {
        return ACCoreConfig.getInstance().getAppContext();
    }

    public static Context getAppContext() {
        return getContext();
    }

    public static ACLogger getLogger() {
        return ACLogger.getLogger();
    }

    public static ACLogger getLogger(String tag) {
        return ACLogger.getLogger(tag);
    }

    public static boolean isDarkMode() {
        Context context = getContext();
        if (context == null) {
            return false;
        }
        int mode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return mode == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Shop apps keep their older login in the "KDAccount" store; the others in the HZ store.
     */
    public static boolean isKdStorageEnabled() {
        return getContext() != null && AccountUtil.isShopApp();
    }

    /**
     * Only the shop apps held the old BJ login data that setup clears.
     */
    public static boolean shouldClearOldBJData() {
        return isKdStorageEnabled();
    }

    public static boolean useDefaultRouter() {
        return "true".equals(PrefUtils.getString(KEY_USE_DEFAULT_ROUTER, "false"));
    }

    /**
     * The password as the server expects it: salted and hashed.
     */
    public static String generatePassword(String pwd) {
        return AccountUtil.obfuscateWithSalt(pwd);
    }
}
