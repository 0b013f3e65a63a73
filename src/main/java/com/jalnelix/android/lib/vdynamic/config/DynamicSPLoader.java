/*
 * Persists typed settings as strings in SharedPreferences and reads them back, falling back to a
 * caller default whenever anything goes wrong. Every save method turns its value into text and
 * goes through savePreference. Every load goes through getPreference and then parses that text, so
 * ints, longs, booleans, floats and doubles all share one string-valued store. Methods without a
 * file name use a per-environment default file, the others take an explicit one, and
 * getSharedPreference resolves the file for both. Loads never throw: a missing context, missing
 * key, empty string, wrong stored type or unparseable text all yield the default.
 */
package com.jalnelix.android.lib.vdynamic.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.fenvolin.env.EnvController;
import com.fenvolin.lib.storage.StorageManager;

public class DynamicSPLoader {

    /**
     * Built once when the class loads, so each environment's keys live in their own file; a later
     * environment switch in the same process does not change this name.
     */
    private static final String DEFAULT_PREFERENCE_NAME = String.format("VDynamic_%s", EnvController.getInstance().getCurrentEnv());

    /************************************* public methods ***************************************/
    public static void saveString(Context context, String key, String value) {
        savePreference(context, DEFAULT_PREFERENCE_NAME, key, value);
    }

    /**
     * An empty stored string counts as absent, so saving "" and then loading it returns
     * defaultValue instead.
     */
    public static String loadString(Context context, String key, String defaultValue) {
        try {
            String preference = getPreference(context, DEFAULT_PREFERENCE_NAME, key, defaultValue);
            if (!TextUtils.isEmpty(preference)) {
                return preference;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    /**
     * Same as the three-argument form but against the named file; a null or empty name falls back
     * to the package-named file in getSharedPreference.
     */
    public static String loadString(Context context, String prenceName, String key, String defaultValue) {
        try {
            String preference = getPreference(context, prenceName, key, defaultValue);
            if (!TextUtils.isEmpty(preference)) {
                return preference;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    public static void saveInt(Context context, String key, int value) {
        savePreference(context, DEFAULT_PREFERENCE_NAME, key, "" + value);
    }

    /**
     * The default is passed down as text so a missing key parses back to itself; a stored "12"
     * gives 12, while "12.5" or "abc" throws NumberFormatException, which is caught and returns
     * defaultValue.
     */
    public static int loadInt(Context context, String key, int defaultValue) {
        try {
            String preference = getPreference(context, DEFAULT_PREFERENCE_NAME, key, "" + defaultValue);
            if (!TextUtils.isEmpty(preference)) {
                return Integer.parseInt(preference);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return defaultValue;
    }

    public static void saveLong(Context context, String key, long value) {
        savePreference(context, DEFAULT_PREFERENCE_NAME, key, "" + value);
    }

    /**
     * Values written by saveInt load here too, since both are plain decimal text: a stored "42"
     * yields 42L.
     */
    public static long loadLong(Context context, String key, long defaultValue) {
        try {
            String preference = getPreference(context, DEFAULT_PREFERENCE_NAME, key, "" + defaultValue);
            if (!TextUtils.isEmpty(preference)) {
                return Long.parseLong(preference);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return defaultValue;
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        savePreference(context, DEFAULT_PREFERENCE_NAME, key, String.valueOf(value));
    }

    /**
     * Boolean.parseBoolean never throws; any text other than a case-insensitive "true", such as
     * "yes" or "1", loads as false rather than as the default.
     */
    public static boolean loadBoolean(Context context, String key, boolean defaultValue) {
        try {
            String preference = getPreference(context, DEFAULT_PREFERENCE_NAME, key, "" + defaultValue);
            if (!TextUtils.isEmpty(preference)) {
                return Boolean.parseBoolean(preference);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    public static void saveFloat(Context context, String key, float value) {
        savePreference(context, DEFAULT_PREFERENCE_NAME, key, String.valueOf(value));
    }

    /**
     * Parsed with Float.parseFloat, so a value saved by saveDouble such as "0.1" loads as the
     * nearest float.
     */
    public static float loadFloat(Context context, String key, float defaultValue) {
        try {
            String preference = getPreference(context, DEFAULT_PREFERENCE_NAME, key, "" + defaultValue);
            if (!TextUtils.isEmpty(preference)) {
                return Float.parseFloat(preference);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    public static void saveDouble(Context context, String key, Double value) {
        savePreference(context, DEFAULT_PREFERENCE_NAME, key, String.valueOf(value));
    }

    /**
     * With a null defaultValue the fallback text is "null", which fails to parse, so through the
     * catch a missing key returns null.
     */
    public static Double loadDouble(Context context, String key, Double defaultValue) {
        try {
            String preference = getPreference(context, DEFAULT_PREFERENCE_NAME, key, "" + defaultValue);
            if (!TextUtils.isEmpty(preference)) {
                return Double.parseDouble(preference);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    public static void saveString(Context context, String prenceName, String key, String value) {
        savePreference(context, prenceName, key, value);
    }

    public static void saveInt(Context context, String prenceName, String key, int value) {
        savePreference(context, prenceName, key, "" + value);
    }

    public static int loadInt(Context context, String prenceName, String key, int defaultValue) {
        try {
            String preference = getPreference(context, prenceName, key, "" + defaultValue);
            if (!TextUtils.isEmpty(preference)) {
                return Integer.parseInt(preference);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    public static void saveLong(Context context, String prenceName, String key, long value) {
        savePreference(context, prenceName, key, "" + value);
    }

    public static long loadLong(Context context, String prenceName, String key, long defaultValue) {
        try {
            String preference = getPreference(context, prenceName, key, "" + defaultValue);
            if (!TextUtils.isEmpty(preference)) {
                return Long.parseLong(preference);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    public static void saveBoolean(Context context, String prenceName, String key, boolean value) {
        savePreference(context, prenceName, key, String.valueOf(value));
    }

    public static boolean loadBoolean(Context context, String prenceName, String key, boolean defaultValue) {
        try {
            String preference = getPreference(context, prenceName, key, "" + defaultValue);
            if (!TextUtils.isEmpty(preference)) {
                return Boolean.parseBoolean(preference);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    public static void saveFloat(Context context, String prenceName, String key, float value) {
        savePreference(context, prenceName, key, String.valueOf(value));
    }

    public static float loadFloat(Context context, String prenceName, String key, float defaultValue) {
        try {
            String preference = getPreference(context, prenceName, key, "" + defaultValue);
            if (!TextUtils.isEmpty(preference)) {
                return Float.parseFloat(preference);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return defaultValue;
    }

    /************************************* private methods ***************************************/

    private static void savePreference(final Context context, String preferenceName, String key, Object value) {
        // Empty keys and null values are dropped silently, so such a save leaves any earlier value
        // for that key untouched.
        if (TextUtils.isEmpty(key) || value == null) {
            return;
        }

        // A null here, for example from a null context, skips the save.
        SharedPreferences sharedPreference = getSharedPreference(context, preferenceName);
        if (sharedPreference == null) {
            return;
        }

        final SharedPreferences.Editor editor = sharedPreference.edit();
        // Everything is stored with putString, which is why every load reads with getString and
        // parses the result.
        editor.putString(key, String.valueOf(value));
        // apply updates the in-memory map at once and writes to disk in the background, so a load
        // right after a save sees the new value.
        editor.apply();
    }

    private static String getPreference(final Context context, String preferenceNAme, String key, String defaultValue) {
        // A missing key returns defaultValue unchanged; if the key holds a non-String value,
        // getString throws ClassCastException, which the public load methods catch.
        SharedPreferences sharedPreference = getSharedPreference(context, preferenceNAme);

        if (sharedPreference == null) {
            return defaultValue;
        }

        return sharedPreference.getString(key, defaultValue);
    }

    private static SharedPreferences getSharedPreference(Context context, String preferenceName) {
        if (context == null) {
            return null;
        }
        // fall back to the package name when no preference file is given
        preferenceName = TextUtils.isEmpty(preferenceName) ? context.getPackageName() : preferenceName;
        return StorageManager.getInstance().getSharedPreferences(context, preferenceName, 0, true);
    }
}
