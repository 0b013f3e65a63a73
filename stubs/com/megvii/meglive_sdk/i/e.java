// Stand-in for the MegLive liveness SDK's settings store (com.megvii.meglive_sdk.i.e): values kept in the app's "megvii_liveness" preferences.
package com.megvii.meglive_sdk.i;

import android.content.Context;
import android.content.SharedPreferences;

public final class e {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("megvii_liveness", Context.MODE_PRIVATE);
    }

    public static void a(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void a(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
