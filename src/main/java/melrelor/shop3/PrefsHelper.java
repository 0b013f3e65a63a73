/*
 * Wraps one private SharedPreferences file, looked up again on each call from the held context,
 * with boolean and string getters and setters.
 */
package melrelor.shop3;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {
    public static final String SIMILAR_SHOP_SHOW_DAY = "similar_shop_show_day";

    private static final String PREFS_NAME = "com.jalnelix.android.wdb.shop";

    private PrefsHelper() {
    }

    private static SharedPreferences getPrefs() {
        return AppContextHolder.getContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static Boolean getBoolean(String key) {
        // Missing keys read as true, so flags stored here start enabled until written false.
        return getPrefs().getBoolean(key, true);
    }

    public static void putBoolean(String key, Boolean value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putBoolean(key, value);
        // apply writes to disk asynchronously, while later reads see the new value at once.
        editor.apply();
    }

    public static String getString(String key) {
        // Missing keys read as an empty string.
        return getPrefs().getString(key, "");
    }

    public static void putString(String key, String value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString(key, value);
        editor.apply();
    }
}
