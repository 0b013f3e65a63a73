/*
 * Reads and writes String values in the app's default SharedPreferences, using either the
 * application from Globals or a given Context. Writes go through apply, which is asynchronous and
 * always reports true, or through commit, which is synchronous and reports its own result.
 */
package framework.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fenvolin.Globals;

public class SharedPrefs {

    /**
     * 根据key存储value到DefaultPrefes，采用apply方式异步化，支持不同线程间实时获取
     */
    public static boolean putString2(String key, String value){
        return putString3(Globals.getApplication(), key, value);
    }

    /**
     * 根据key存储value到DefaultPreferences, 采用提交方式同步提交，会阻塞调用的线程。
     */
    public static boolean putStringCommit(String key, String value){
        return putStringCommit(Globals.getApplication(), key, value);
    }

    /**
     * 根据key获取String类型的值
     */
    public static String getString6(String key, String defaultValue){
        return getString7(Globals.getApplication(), key, defaultValue );
    }

    public static SharedPreferences getDefaultPreferences(){
        return PreferenceManager.getDefaultSharedPreferences(Globals.getApplication());
    }

    /**
     * apply gives no result, so true is returned regardless. The value is visible to readers in
     * this process at once, and the disk write happens later.
     */
    public static boolean putString3(Context context, String key, String value){
        getDefaultPreferences(context).edit().putString(key, value).apply();
        return true;
    }

    public static boolean putStringCommit(Context context, String key, String value){
        // Returns whatever commit() reports.
        return getDefaultPreferences(context).edit().putString(key, value).commit();
    }

    /**
     * Returns defaultValue when the key is absent; a key holding a non-String value makes
     * getString throw ClassCastException.
     */
    public static String getString7(Context context, String key, String defaultValue){
        return getDefaultPreferences(context).getString(key, defaultValue);
    }

    public static SharedPreferences getDefaultPreferences(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

}
