/*
 * Reads and writes boolean and string values in one named preference store opened through
 * MultiProcessSharedPreferences, creating the store handle anew on each call.
 */
package com.jalnelix.android.wdb.webview.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvolin.qualator.buyer.util.MultiProcessSharedPreferences;

public class PreferencesUtils {

    private static final String PREFERENCE_NAME = "com.jalnelix.android.wdb.webview";
    /**
     * Key name for a flag kept in this store.
     */
    public static final String HAS_FINISH_DEXOPT = "has_finish_dexopt";

    public static Boolean getBooleanPreference(Context context, String key) {
        SharedPreferences preferences = MultiProcessSharedPreferences.with(context, PREFERENCE_NAME);
        // Missing keys read as false.
        return preferences.getBoolean(key, false);
    }

    public static void setBooleanPreference(Context context, String key, Boolean value) {
        SharedPreferences preferences = MultiProcessSharedPreferences.with(context, PREFERENCE_NAME);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        // apply() writes in the background; the value must be non-null because putBoolean takes a
        // primitive.
        editor.apply();
    }

    public static void setStringPreference(Context context, String key, String value) {
        SharedPreferences preferences = MultiProcessSharedPreferences.with(context, PREFERENCE_NAME);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public static String getStringPreference(Context context, String key) {
        SharedPreferences preferences = MultiProcessSharedPreferences.with(context, PREFERENCE_NAME);
        // Missing keys read as null.
        return preferences.getString(key, null);
    }
}
