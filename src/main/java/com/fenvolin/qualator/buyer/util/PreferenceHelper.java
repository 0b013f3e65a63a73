package com.fenvolin.qualator.buyer.util;

import android.content.Context;

/**
 * Values in the app's default preferences, read and written through {@link FileUtil}.
 */
public class PreferenceHelper {

    private static final String KEY_GUID = "guid";

    /** Gets a value read off the main thread, on the main thread. */
    public interface ValueCallback<T> {
        void onValue(T value);
    }

    private PreferenceHelper() {
    }

    public static void putString(Context context, String key, String value) {
        FileUtil.saveString(context, key, value);
    }

    public static String getString(Context context, String key) {
        return FileUtil.loadString(context, key);
    }

    /** Reads the string in the background and hands it to the callback ("" when unset). */
    public static void getValue(Context context, String key, final ValueCallback<String> callback) {
        FileUtil.loadString(context, key, new FileUtil.Action<String>() {
            @Override
            public void call(String result) {
                if (callback != null) {
                    callback.onValue(result);
                }
            }
        });
    }

    public static void remove(Context context, String key) {
        FileUtil.clearValue(context, key);
    }

    public static boolean getBoolean(Context context, String key, boolean defaultValue) {
        return FileUtil.loadBoolean(context, key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        FileUtil.saveBoolean(context, key, value);
    }

    /** The device id the server gave this install, kept for push registration. */
    public static void saveGuid(Context context, String guid) {
        FileUtil.saveString(context, KEY_GUID, guid);
    }

    public static String getGuid(Context context) {
        return FileUtil.loadString(context, KEY_GUID);
    }
}
