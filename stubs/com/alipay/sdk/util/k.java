// Stand-in for the Alipay SDK (com.alipay.sdk), a payment service not rebuilt here: the SDK's small preferences store (the code names it k).
package com.alipay.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class k {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("alipay_sdk_store", Context.MODE_PRIVATE);
    }

    /** Keeps value under key. */
    public static void a(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    /** The value under key, or the default. */
    public static String b(Context context, String key, String defaultValue) {
        return prefs(context).getString(key, defaultValue);
    }

    /** Drops the value under key. */
    public static void b(Context context, String key) {
        prefs(context).edit().remove(key).apply();
    }
}
