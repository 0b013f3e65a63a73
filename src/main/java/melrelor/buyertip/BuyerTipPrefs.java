/*
 * Wraps one private SharedPreferences file in static getters and setters for int, long and boolean
 * values, addressed by the key constants declared here. Every method opens the file again by the
 * same name, so all reads and writes share one store. Writes use apply(), which updates the
 * in-memory values at once and writes to disk in the background: a get right after a put in the
 * same process sees the new value. Missing int and long keys read as 0.
 */
package melrelor.buyertip;

import android.content.Context;
import android.content.SharedPreferences;

public class BuyerTipPrefs {

    /**
     * Keys a caller can pass to the methods below; renaming a value makes anything stored under
     * the old key unreadable.
     */
    public static final String largePicGuideKey = "large_pic_guide",
            showKey = "show", collectGuideKey = "collect_guide",
            showTimesKey = "show_times", configGuideKey = "config_guide";

    public static final String tipsLikeGuideKey = "tips_like_guide";

    /**
     * Name of the preferences file; changing it starts from an empty store, and every key then
     * reads as its default.
     */
    private static final String prefsName = "com.jalnelix.android.wdb.buyertip";

    public static int getInt(Context context, String key) {
        SharedPreferences preferences =
                context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        // A missing key returns 0, so an unset key cannot be told apart from a stored 0.
        return preferences.getInt(key, 0);
    }

    public static void putInt(Context context, String key, int value) {
        SharedPreferences preferences
                = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        // apply() returns without waiting for the disk write, so this is cheap to call on the main
        // thread.
        editor.apply();
    }

    public static long getLong(Context context, String key) {
        SharedPreferences preferences =
                context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return preferences.getLong(key, 0);
    }

    public static void putLong(Context context, String key, long value) {
        SharedPreferences preferences
                = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    /**
     * A missing key reads as true, so the flag stays on until putBoolean stores false for that
     * key.
     */
    public static boolean getBooleanDefaultTrue(Context context, String key) {
        SharedPreferences preferences =
                context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return preferences.getBoolean(key, true);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        SharedPreferences preferences =
                context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        return preferences.getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences preferences
                = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

}
