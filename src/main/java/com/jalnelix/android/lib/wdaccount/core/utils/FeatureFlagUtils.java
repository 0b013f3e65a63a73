package com.jalnelix.android.lib.wdaccount.core.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.jalnelix.android.lib.wdaccount.core.ACCoreConfig;
import com.jalnelix.android.lib.wdaccount.core.storage.ACDataManager;

import org.json.JSONObject;

/**
 * Switches of the login pages: from the server configuration, the app and the device.
 */
public class FeatureFlagUtils {

    public static Context getAppContext() {
        return ACCoreConfig.getInstance().getAppContext();
    }

    /**
     * The shop apps, as opposed to the buyer app.
     */
    public static boolean isWdApp() {
        return getAppContext() != null && AccountUtil.isShopApp();
    }

    /**
     * One-click login reads the phone number; the permission is asked first when not yet granted.
     */
    public static boolean needPhoneStatePermission() {
        Context context = getAppContext();
        return context != null && ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Whether the login page honours the server's per-way login status; on unless the server
     * configuration turns "loginStatusEnabled" off.
     */
    public static boolean isLoginStatusEnabled() {
        String config = ACDataManager.INSTANCE.loadConfigure();
        if (config == null || config.length() == 0) {
            return true;
        }
        try {
            return new JSONObject(config).optBoolean("loginStatusEnabled", true);
        } catch (Exception e) {
            return true;
        }
    }
}
