/*
 * Stores every value as a string in SharedPreferences and parses it back on load, so each typed
 * save and load pair shares one format. The default methods use the file WDAccount, and the others
 * take a file name. Loaders return the caller's default, and log the error, when the context or
 * preferences are missing, when the stored string is empty, or when parsing throws. Writes go
 * through putValue with apply, while removeDefaultKey commits synchronously.
 */
package com.jalnelix.android.lib.wdaccount.core.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fenvolin.lib.storage.StorageManager;
import com.jalnelix.android.lib.wdaccount.core.ACCoreConfig;

public class PreferenceUtils {

    private static final String DEFAULT_PREFS_NAME = "WDAccount";

    public static void saveDefaultString(String key, String value) {
        putValue(DEFAULT_PREFS_NAME, key, value);
    }

    public static String loadDefaultString(String key, String defValue) {
        // Reads with the ACCoreConfig application context. The WithContext variant serves callers
        // that must supply their own context.
        return loadDefaultStringWithContext(ACCoreConfig.getInstance().getAppContext(), key, defValue);
    }

    /**
     * An empty stored string counts as absent, so a saved empty value reads back as defValue.
     */
    public static String loadDefaultStringWithContext(Context context, String key, String defValue) {
        try {
            String value = readStringFromPrefs(context, DEFAULT_PREFS_NAME, key, defValue);
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        } catch (Exception e) {
            AccountUtil.getLogger().e("ACPrefereUtil loadString error", e);
        }
        return defValue;
    }

    public static String loadStringFromPrefs(String prefs, String key, String defValue) {
        return loadStringFromPrefsWithContext(ACCoreConfig.getInstance().getAppContext(), prefs, key, defValue);
    }

    /**
     * Applies the same empty-as-absent rule as the default variant, for any preferences file.
     */
    public static String loadStringFromPrefsWithContext(Context context, String prefs, String key, String defValue) {
        try {
            String value = readStringFromPrefs(context, prefs, key, defValue);
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        } catch (Exception e) {
            AccountUtil.getLogger().e("ACPrefereUtil loadString error", e);
        }
        return defValue;
    }


    public static void saveDefaultInt(String key, int value) {
        putValue(DEFAULT_PREFS_NAME, key, "" + value);
    }

    public static int loadDefaultInt(String key, int defValue) {
        try {
            // The default is passed as text, so a missing key parses back to defValue. A stored
            // value that is not a number, such as abc, throws inside the try and also yields
            // defValue.
            String value = loadStringFromAppPrefs(DEFAULT_PREFS_NAME, key, "" + defValue);
            if (!TextUtils.isEmpty(value)) {
                return Integer.parseInt(value);
            }
        } catch (Exception e) {
            AccountUtil.getLogger().e("ACPrefereUtil loadInt error", e);
        }
        return defValue;
    }

    public static void saveDefaultLong(String key, long value) {
        putValue(DEFAULT_PREFS_NAME, key, "" + value);
    }

    public static long loadDefaultLong(String key, long defValue) {
        try {
            // Values beyond the long range, such as 9223372036854775808, fail parsing and return
            // defValue.
            String value = loadStringFromAppPrefs(DEFAULT_PREFS_NAME, key, "" + defValue);
            if (!TextUtils.isEmpty(value)) {
                return Long.parseLong(value);
            }
        } catch (Exception e) {
            AccountUtil.getLogger().e("ACPrefereUtil loadLong error", e);
        }
        return defValue;
    }

    public static void saveDefaultBoolean(String key, boolean value) {
        putValue(DEFAULT_PREFS_NAME, key, String.valueOf(value));
    }

    public static boolean loadDefaultBoolean(String key, boolean defValue) {
        try {
            String value = loadStringFromAppPrefs(DEFAULT_PREFS_NAME, key, "" + defValue);
            // Boolean.parseBoolean does not throw: true in any letter case gives true, and any
            // other text, such as yes, gives false.
            if (!TextUtils.isEmpty(value)) {
                return Boolean.parseBoolean(value);
            }
        } catch (Exception e) {
            AccountUtil.getLogger().e("ACPrefereUtil loadBoolean error", e);
        }
        return defValue;
    }

    public static void saveDefaultFloat(String key, float value) {
        putValue(DEFAULT_PREFS_NAME, key, String.valueOf(value));
    }

    public static float loadDefaultFloat(String key, float defValue) {
        try {
            String value = loadStringFromAppPrefs(DEFAULT_PREFS_NAME, key, "" + defValue);
            // Parses text like 1.5 written by saveDefaultFloat. Stored NaN text parses back to NaN
            // rather than to the default.
            if (!TextUtils.isEmpty(value)) {
                return Float.parseFloat(value);
            }
        } catch (Exception e) {
            AccountUtil.getLogger().e("ACPrefereUtil loadFloat error", e);
        }
        return defValue;
    }

    /**
     * A null value is written as the text null by String.valueOf.
     */
    public static void saveDefaultDouble(String key, Double value) {
        putValue(DEFAULT_PREFS_NAME, key, String.valueOf(value));
    }

    public static Double loadDefaultDouble(String key, Double defValue) {
        try {
            // With a null defValue the fallback text is null, which parseDouble rejects, so the
            // catch returns null.
            String value = loadStringFromAppPrefs(DEFAULT_PREFS_NAME, key, "" + defValue);
            if (!TextUtils.isEmpty(value)) {
                return Double.parseDouble(value);
            }
        } catch (Exception e) {
            AccountUtil.getLogger().e("ACPrefereUtil loadDouble error", e);
        }
        return defValue;
    }


    public static void removeDefaultKey(String key) {
        SharedPreferences sp = getPreferences(AccountUtil.getAppContext2(), DEFAULT_PREFS_NAME);
        // Without a preferences object there is nothing to remove.
        if (sp == null) return;
        // The contains check skips the editor when the key is absent. commit writes to disk before
        // returning, unlike the apply used elsewhere here.
        if (sp.contains(key)) {
            SharedPreferences.Editor editor = sp.edit();
            editor.remove(key);
            editor.commit();
        }
    }

    public static void saveString(String preferences, String key, String value) {
        putValue(preferences, key, value);
    }

    public static void saveInt(String preferences, String key, int value) {
        putValue(preferences, key, "" + value);
    }

    /**
     * Named-file counterpart of loadDefaultInt, with the same fallback rules.
     */
    public static int loadInt(String preferences, String key, int defValue) {
        try {
            String value = loadStringFromAppPrefs(preferences, key, "" + defValue);
            if (!TextUtils.isEmpty(value)) {
                return Integer.parseInt(value);
            }
        } catch (Exception e) {
            AccountUtil.getLogger().e("ACPrefereUtil loadInt error", e);
        }
        return defValue;
    }

    public static void saveLong(String preferences, String key, long value) {
        putValue(preferences, key, "" + value);
    }

    public static long loadLong(String preferences, String key, long defValue) {
        try {
            String value = loadStringFromAppPrefs(preferences, key, "" + defValue);
            if (!TextUtils.isEmpty(value)) {
                return Long.parseLong(value);
            }
        }catch (Exception e){
            AccountUtil.getLogger().e("ACPrefereUtil loadLong error", e);
        }
        return defValue;
    }

    public static void saveBoolean(String preferences, String key, boolean value) {
        putValue(preferences, key, String.valueOf(value));
    }

    public static boolean loadBoolean(String preferences, String key, boolean defValue) {
        try {
            String value = loadStringFromAppPrefs(preferences, key, "" + defValue);
            if (!TextUtils.isEmpty(value)) {
                return Boolean.parseBoolean(value);
            }
        } catch (Exception e) {
            AccountUtil.getLogger().e("ACPrefereUtil loadBoolean error", e);
        }
        return defValue;
    }

    public static void saveFloat(String preferences, String key, float value) {
        putValue(preferences, key, String.valueOf(value));
    }

    public static float loadFloat(String preferences, String key, float defValue) {
        try {
            String value = loadStringFromAppPrefs(preferences, key, "" + defValue);
            if (!TextUtils.isEmpty(value)) {
                return Float.parseFloat(value);
            }
        } catch (Exception e) {
            AccountUtil.getLogger().e("ACPrefereUtil loadFloat error", e);
        }
        return defValue;
    }

    private static void putValue(String preferences, String key, Object value) {
        // An empty key or a null value writes nothing, and a missing context silently drops the
        // write.
        if (!TextUtils.isEmpty(key) && value != null) {
            SharedPreferences sp = getPreferences(AccountUtil.getAppContext2(), preferences);
            if (sp == null) return;
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key, String.valueOf(value));
            // apply updates the in-memory map at once and writes to disk in the background, so a
            // load right after sees the new value.
            editor.apply();
        }
    }


    /**
     * Uses the ACCoreConfig application context, the same one putValue writes through via
     * AccountUtil.getAppContext2.
     */
    private static String loadStringFromAppPrefs(String prefFile, String key, String defValue) {
        return readStringFromPrefs(ACCoreConfig.getInstance().getAppContext(), prefFile, key, defValue);
    }

    /**
     * Returns defValue without touching storage when no preferences object is available, for
     * example before the application context is set.
     */
    private static String readStringFromPrefs(Context context, String prefFile, String key, String defValue) {
        SharedPreferences prefs = getPreferences(context, prefFile);
        if (prefs == null) {
            return defValue;
        }
        // defValue here covers only a missing key. A present empty string is returned and filtered
        // by the callers.
        return prefs.getString(key, defValue);
    }

    public static void removeKeyFromPrefs(String key, String preference) {
        SharedPreferences prefs = getPreferences(AccountUtil.getAppContext2(), preference);
        if (prefs == null) return;
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        // Unlike removeDefaultKey, this removes without checking contains and writes
        // asynchronously.
        editor.apply();
    }

    private static SharedPreferences getPreferences(Context context, String prefFile) {
        if (null == context) {
            return null;
        }
        if (TextUtils.isEmpty(prefFile)) {
            // An empty file name falls back to the package name as the file name.
            prefFile = context.getPackageName();
        }

        StorageManager storageManager = StorageManager.getInstance();
        // All files open in private mode through StorageManager, which supplies the
        // SharedPreferences instance.
        return storageManager.getSharedPreferences(context, prefFile, Context.MODE_PRIVATE, true);
    }
}
