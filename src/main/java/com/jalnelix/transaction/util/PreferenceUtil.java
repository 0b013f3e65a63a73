/*
 * Reads and writes typed values and JSON-encoded string lists in SharedPreferences, either the
 * default store named WdTransaction or a store named by the caller. Every access goes through
 * getPrefs, which loads each named store once via StorageManager and keeps it in a synchronized
 * static cache. Writes use apply(). Reads return a fixed fallback when the Context is null or the
 * key is missing. The Async variants run the same synchronous read on a shared IO executor, post
 * the value to the main thread through an optional ResultCallback, and also return the Future for
 * callers who block on it.
 */
package com.jalnelix.transaction.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.fenvolin.lib.storage.StorageManager;
import com.jalnelix.android.lib.executor.VExecutorManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.json.JSONArray;

public class PreferenceUtil {

    /**
     * Receives the result of an Async read, always on the main thread.
     */
    public interface ResultCallback<T> {
        void onResult(T result);
    }

    /**
     * Store cache keyed by store name; it is guarded by getPrefs being synchronized, not by the
     * map itself.
     */
    private static final ArrayMap<String, SharedPreferences> preferenceCache = new ArrayMap<>(1);
    /**
     * Shared IO executor on which every Async read runs.
     */
    private static final ExecutorService ioExecutor = VExecutorManager.INSTANCE.io();

    /**
     * A null callback skips posting. Otherwise the value is delivered on a later main-loop pass,
     * independent of the Future.
     */
    private static <T> void notifyMainThread(final T result, final ResultCallback<T> callback) {
        if (callback == null) {
            return;
        }
        // A new Handler bound to the main Looper is created per call, so this works from any
        // thread, including the IO executor.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }

    /**
     * An exception thrown inside a task surfaces only through Future.get(); the callback is then
     * never posted.
     */
    private static <T> Future<T> submitTask(Callable<T> callable) {
        return ioExecutor.submit(callable);
    }

    /**
     * apply() updates the in-memory store at once and writes to disk in the background, so a read
     * right after this call sees the new value. A null Context makes the call a no-op.
     */
    public static void putString(Context ctx, String key, String value) {
        if (ctx == null) {
            return;
        }
        SharedPreferences.Editor editor = getDefaultPrefs(ctx).edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Same as putString, but in the store named prefsName, which is loaded on first use.
     */
    public static void putStringInPrefs(Context ctx, String prefsName, String key, String value) {
        if (ctx == null) {
            return;
        }
        SharedPreferences.Editor editor = getPrefs(ctx, prefsName).edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Returns "" both for a null Context and for a missing key, so callers cannot tell those cases
     * from a stored empty string.
     */
    public static String getString(Context ctx, String key) {
        if (ctx != null) {
            return getDefaultPrefs(ctx).getString(key, "");
        }
        return "";
    }

    public static String getStringInPrefs(Context ctx, String prefsName, String key) {
        if (ctx != null) {
            return getPrefs(ctx, prefsName).getString(key, "");
        }
        return "";
    }

    public static Future<String> getStringAsync(Context ctx, final String key, final ResultCallback<String> callback) {
        if (ctx == null) {
            return null;
        }
        // Switches to the application Context so the background task does not hold an Activity. A
        // null Context returns a null Future and never calls the callback.
        final Context appContext = ctx.getApplicationContext();
        return submitTask(new Callable<String>() {
            @Override
            public String call() throws Exception {
                // The read and the callback post both run on the IO thread; only onResult runs on
                // the main thread.
                String result = getString(appContext, key);
                notifyMainThread(result, callback);
                return result;
            }
        });
    }

    public static Future<String> getStringInPrefsAsync(final Context ctx, final String prefsName, final String key, final ResultCallback<String> callback) {
        if (ctx == null) {
            return null;
        }
        final Context appContext = ctx.getApplicationContext();
        return submitTask(new Callable<String>() {
            @Override
            public String call() throws Exception {
                String result = getStringInPrefs(appContext, prefsName, key);
                notifyMainThread(result, callback);
                return result;
            }
        });
    }

    public static void putInt(Context ctx, String key, int value) {
        if (ctx == null) {
            return;
        }
        SharedPreferences.Editor editor = getDefaultPrefs(ctx).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void putIntInPrefs(Context ctx, String prefsName, String key, int value) {
        if (ctx == null) {
            return;
        }
        SharedPreferences.Editor editor = getPrefs(ctx, prefsName).edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * A missing key and a stored 0 both read as 0.
     */
    public static int getInt(Context ctx, String key) {
        if (ctx != null) {
            return getDefaultPrefs(ctx).getInt(key, 0);
        }
        return 0;
    }

    public static int getIntInPrefs(Context ctx, String prefsName, String key) {
        if (ctx != null) {
            return getPrefs(ctx, prefsName).getInt(key, 0);
        }
        return 0;
    }

    /**
     * defValue applies only when the Context is non-null; with a null Context this returns 0, not
     * defValue.
     */
    public static int getIntWithDefault(Context ctx, String key, int defValue) {
        if (ctx != null) {
            return getDefaultPrefs(ctx).getInt(key, defValue);
        }
        return 0;
    }

    public static Future<Integer> getIntAsync(final Context ctx, final String key, final ResultCallback<Integer> callback) {
        // Unlike the String, Long and Boolean variants, this returns a null Future and schedules
        // nothing when callback is null, so it cannot be used for its Future alone.
        if (callback == null) {
            return null;
        }
        final Context appContext = ctx.getApplicationContext();
        return submitTask(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                int result = getInt(appContext, key);
                notifyMainThread(result, callback);
                return result;
            }
        });
    }

    public static Future<Integer> getIntInPrefsAsync(final Context ctx, final String prefsName, final String key, final ResultCallback<Integer> callback) {
        // Same null-callback rule as getIntAsync.
        if (callback == null) {
            return null;
        }
        final Context appContext = ctx.getApplicationContext();
        return submitTask(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                int result = getIntInPrefs(appContext, prefsName, key);
                notifyMainThread(result, callback);
                return result;
            }
        });
    }

    public static void putLong(Context ctx, String key, long value) {
        if (ctx == null) {
            return;
        }
        SharedPreferences.Editor editor = getDefaultPrefs(ctx).edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static void putLongInPrefs(Context ctx, String prefsName, String key, long value) {
        if (ctx == null) {
            return;
        }
        SharedPreferences.Editor editor = getPrefs(ctx, prefsName).edit();
        editor.putLong(key, value);
        editor.apply();
    }

    /**
     * 0L is the fallback for both a null Context and a missing key.
     */
    public static long getLong(Context ctx, String key) {
        if (ctx != null) {
            return getDefaultPrefs(ctx).getLong(key, 0L);
        }
        return 0;
    }

    public static long getLongInPrefs(Context ctx, String prefsName, String key) {
        if (ctx != null) {
            return getPrefs(ctx, prefsName).getLong(key, 0L);
        }
        return 0;
    }

    public static Future<Long> getLongAsync(final Context ctx, final String key, final ResultCallback<Long> callback) {
        if (ctx == null) {
            return null;
        }
        final Context appContext = ctx.getApplicationContext();
        return submitTask(new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                long result = getLong(appContext, key);
                notifyMainThread(result, callback);
                return result;
            }
        });
    }

    public static Future<Long> getLongInPrefsAsync(final Context ctx, final String prefsName, final String key, final ResultCallback<Long> callback) {
        if (ctx == null) {
            return null;
        }
        final Context appContext = ctx.getApplicationContext();
        return submitTask(new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                long result = getLongInPrefs(appContext, prefsName, key);
                notifyMainThread(result, callback);
                return result;
            }
        });
    }

    public static void putBoolean(Context ctx, String key, boolean value) {
        if (ctx == null) {
            return;
        }
        SharedPreferences.Editor editor = getDefaultPrefs(ctx).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static void putBooleanInPrefs(Context ctx, String prefsName, String key, boolean value) {
        if (ctx == null) {
            return;
        }
        SharedPreferences.Editor editor = getPrefs(ctx, prefsName).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * A null Context returns false whatever defValue is; defValue covers only a missing key.
     */
    public static boolean getBoolean(Context ctx, String key, boolean defValue) {
        if (ctx != null) {
            return getDefaultPrefs(ctx).getBoolean(key, defValue);
        }
        return false;
    }

    public static boolean getBooleanInPrefs(Context ctx, String prefsName, String key, boolean defValue) {
        if (ctx != null) {
            return getPrefs(ctx, prefsName).getBoolean(key, defValue);
        }
        return false;
    }

    public static Future<Boolean> getBooleanAsync(final Context ctx, final String key, final boolean defValue, final ResultCallback<Boolean> callback) {
        if (ctx == null) {
            return null;
        }
        final Context appContext = ctx.getApplicationContext();
        // defValue is forwarded to the background read, so a missing key yields defValue through
        // both the callback and the Future.
        return submitTask(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                boolean result = getBoolean(appContext, key, defValue);
                notifyMainThread(result, callback);
                return result;
            }
        });
    }

    public static Future<Boolean> getBooleanInPrefsAsync(final Context ctx, final String prefsName, final String key, final boolean defValue, final ResultCallback<Boolean> callback) {
        if (ctx == null) {
            return null;
        }
        final Context appContext = ctx.getApplicationContext();
        return submitTask(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                boolean result = getBooleanInPrefs(appContext, prefsName, key, defValue);
                notifyMainThread(result, callback);
                return result;
            }
        });
    }

    public static void remove(Context ctx, String key) {
        if (ctx == null) {
            return;
        }
        SharedPreferences.Editor editor = getDefaultPrefs(ctx).edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * A missing key leaves the named store unchanged.
     */
    public static void removeInPrefs(Context ctx, String prefsName, String key) {
        if (ctx == null) {
            return;
        }
        SharedPreferences.Editor editor = getPrefs(ctx, prefsName).edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * 获取指定名称的一个列表
     */
    public static List<String> getStringList(Context ctx, String key) {
        // The list is stored as a JSON array string under key. A missing key, an empty string or
        // unparsable JSON all yield a new empty list, and parse errors are only printed. For
        // example, stored ["a","b"] returns a list of a and b.
        if (ctx != null) {
            try {
                SharedPreferences pref = getDefaultPrefs(ctx);
                String strJson = pref.getString(key, null);
                if (!TextUtils.isEmpty(strJson)) {
                    JSONArray jsonArray = new JSONArray(strJson);
                    List<String> list = new ArrayList<String>(jsonArray.length());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        list.add(jsonArray.getString(i));
                    }
                    return list;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return new ArrayList<String>(0);
    }

    /**
     * 向某个列表中添加一项
     */
    public static void appendToStringList(Context ctx, String key, String item) {
        // Reads, appends to and rewrites the whole array, and duplicates are kept. If the stored
        // text is not a JSON array, the exception is printed and nothing is written.
        if (ctx != null) {
            try {
                SharedPreferences pref = getDefaultPrefs(ctx);
                String strJson = pref.getString(key, null);
                JSONArray jsonArray;
                // A missing or empty value starts a new array, so the first append stores [item].
                if (!TextUtils.isEmpty(strJson)) {
                    jsonArray = new JSONArray(strJson);
                } else {
                    jsonArray = new JSONArray();
                }
                jsonArray.put(item);
                SharedPreferences.Editor editor = pref.edit();
                // The whole array is written back; for example, ["a"] plus "b" is stored as
                // ["a","b"].
                editor.putString(key, jsonArray.toString());
                editor.apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 新建列表
     */
    public static void putStringList(Context ctx, String key, String[] array) {
        // Replaces any existing list. A null array stores "[]", which reads back as an empty list.
        if (ctx != null) {
            try {
                SharedPreferences pref = getDefaultPrefs(ctx);
                JSONArray jsonArray = new JSONArray();
                if (array != null) {
                    for (String item : array) {
                        jsonArray.put(item);
                    }
                }
                SharedPreferences.Editor editor = pref.edit();
                editor.putString(key, jsonArray.toString());
                editor.apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 从列表中删除一项
     */
    public static void removeFromStringList(Context ctx, String key, String item) {
        if (ctx != null) {
            try {
                SharedPreferences pref = getDefaultPrefs(ctx);
                String strJson = pref.getString(key, null);
                // Drops every entry equal to item, not just the first: stored ["a","b","a"] minus
                // "a" becomes ["b"]. A missing or empty value leaves the store untouched.
                if (!TextUtils.isEmpty(strJson)) {
                    JSONArray jsonArray = new JSONArray(strJson);
                    JSONArray newArray = new JSONArray();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        String temp = jsonArray.getString(i);
                        if (!TextUtils.equals(item, temp)) {
                            newArray.put(temp);
                        }
                    }
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString(key, newArray.toString());
                    editor.apply();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every method without a prefsName argument uses this one store.
     */
    private static SharedPreferences getDefaultPrefs(Context ctx) {
        return getPrefs(ctx, "WdTransaction");
    }

    /**
     * Synchronized so that concurrent callers, including Async tasks on the IO executor, neither
     * load a store twice nor corrupt the map. The Context from the first call for a name is the
     * one used to load that store; later Contexts are ignored for that name.
     */
    private static synchronized SharedPreferences getPrefs(Context ctx, String prefsName) {
        SharedPreferences prefs = preferenceCache.get(prefsName);
        if (prefs != null) {
            return prefs;
        }
        prefs = StorageManager.getInstance().getSharedPreferences(ctx, prefsName, 0, true);
        preferenceCache.put(prefsName, prefs);
        return prefs;
    }

}
