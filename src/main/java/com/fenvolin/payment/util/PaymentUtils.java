package com.fenvolin.payment.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import org.json.JSONObject;

/**
 * Device facts the cashier sends with its requests, and the screen width the banner is sized by.
 */
public class PaymentUtils {

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id != null ? id : "";
    }

    /** The device as a JSON text: id, maker, model and system version. */
    public static String getClientInfo(Context context) {
        JSONObject info = new JSONObject();
        try {
            info.put("deviceId", getDeviceId(context));
            info.put("brand", Build.BRAND);
            info.put("model", Build.MODEL);
            info.put("os", "Android");
            info.put("osVersion", Build.VERSION.RELEASE);
        } catch (Exception ignored) {
        }
        return info.toString();
    }

    public static String getDeviceInfo(Context context) {
        return getClientInfo(context);
    }

    public static int getScreenWidth(Context context) {
        return ScreenUtils.getScreenWidth(context);
    }
}
