/*
 * Reads and writes strings in a context's default SharedPreferences. The overloads without a
 * context use the application held by Globals. Writes come in two forms: apply, which returns at
 * once, and commit, which waits for and returns the outcome.
 */
package melrelor.prefs;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fenvolin.Globals;

/**
 * 功能：共享参数 工具类
 */
public class PrefsHelper {
    public static boolean putStringAsync(String key, String value) {
        Application application = Globals.getApplication();
        return putStringAsync(application, key, value);
    }

    public static boolean putStringSync(String key, String value) {
        Application application = Globals.getApplication();
        return putStringSync(application, key, value);
    }

    /**
     * The second argument is the default, returned when key is absent.
     */
    public static String getString(String key, String value) {
        Application application = Globals.getApplication();
        return getString(application, key, value);
    }

    public static boolean putStringAsync(Context context, String key, String value) {
        // apply gives no outcome, so true is returned in every case.
        getDefaultPreferences(context).edit().putString(key, value).apply();
        return true;
    }
    public static boolean putStringSync(Context context, String key, String value) {
        // commit() blocks until the write is done; its result is returned.
        return getDefaultPreferences(context).edit().putString(key, value).commit();
    }
    public static String getString(Context context, String key, String defValue) {
        return getDefaultPreferences(context).getString(key, defValue);
    }


    public static SharedPreferences getDefaultPreferences() {
        // Requires Globals to already hold the application.
        return PreferenceManager.getDefaultSharedPreferences(Globals.getApplication());
    }

    public static SharedPreferences getDefaultPreferences(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

}
