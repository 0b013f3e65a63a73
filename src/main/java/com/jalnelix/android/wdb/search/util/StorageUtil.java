/*
 * Reads and writes app settings in SharedPreferences and handles small files. Every preferences
 * call goes through getPrefs, which keeps one SharedPreferences per file name in a class-locked
 * map, so only the first use of a name reaches StorageManager; overloads without a file name use
 * "wdbuyer". Writes go through apply(), which updates the in-memory values at once and saves to
 * disk in the background. Each async getter runs the matching sync getter on the shared io
 * executor, posts the value to its callback on the main thread and also returns it through the
 * Future. String lists live as one JSON array text under a key.
 */
package com.jalnelix.android.wdb.search.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.collection.ArrayMap;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.storage.StorageManager;
import com.jalnelix.android.lib.executor.VExecutorManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.json.JSONArray;

public class StorageUtil {

    /**
     * Callback for the async getters; postToMain always calls it on the main thread, never on the
     * io thread that did the read.
     */
    public interface ResultCallback<T> {
        void call(T t);
    }

    /**
     * Logger tagged "wdbuyer"; used only by the file helpers to report bad arguments and I/O
     * errors.
     */
    private static final Logger logger = WdbLoggerFactory.getLogger();

    /**
     * Preferences file for every overload without spName; passing "wdbuyer" as spName reaches the
     * same cache entry and file.
     */
    private static final String DEFAULT_SP_NAME = "wdbuyer";
    /**
     * Maps file name to SharedPreferences, starting with room for one entry. It is read and
     * written only inside the synchronized getPrefs, and entries are never removed, so each file
     * is opened at most once per process.
     */
    private static final ArrayMap<String, SharedPreferences> prefsCache = new ArrayMap<>(1);

    /**
     * Shared io executor taken once at class load; every async getter submits its read here.
     */
    private static final ExecutorService ioExecutor = VExecutorManager.INSTANCE.io();

    /**
     * A null callback skips the post entirely. A new Handler on the main Looper is made per call
     * so this works from any thread, and the callback runs on a later pass of the main loop even
     * when posted from the main thread itself.
     */
    private static <T> void postToMain(final T t, final ResultCallback<T> callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.call(t);
            }
        });
    }

    private static <T> Future<T> submitIo(Callable<T> callable) {
        // If the read throws, the exception reaches the caller only through Future.get(), and the
        // callback is never posted because postToMain comes after the read.
        return ioExecutor.submit(callable);
    }

    /**
     * A null context makes the write a silent no-op. A null value is handed to putString, which
     * SharedPreferences treats the same as removing the key.
     */
    public static void putString(Context context, String key, String value) {
        if (context != null) {
            SharedPreferences sp = getDefaultPrefs(context);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key, value);
            // apply() returns before the disk write, yet a getString straight after already sees
            // the new value from memory.
            editor.apply();
        }
    }

    /**
     * Same write against the named file; each new spName adds one lasting cache entry.
     */
    public static void putString(Context context, String spName, String key, String value) {
        if (context != null) {
            SharedPreferences sp = getPrefs(context, spName);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString(key, value);
            editor.apply();
        }
    }

    /**
     * A missing key and a null context both return "", so a stored empty string cannot be told
     * apart from no value.
     */
    public static String getString(Context context, String key) {
        if (context != null) {
            SharedPreferences sp = getDefaultPrefs(context);
            return sp.getString(key, "");
        }
        return "";
    }

    public static String getString(Context context, String spName, String key) {
        if (context != null) {
            SharedPreferences sp = getPrefs(context, spName);
            return sp.getString(key, "");
        }
        return "";
    }

    /**
     * A null context returns null and schedules nothing, so callers must null-check the Future.
     * The task holds only the application context, so an Activity passed in is not kept alive by a
     * queued read. A null callback is allowed: the read still runs and only the Future carries the
     * value.
     */
    public static Future<String> getStringAsync(Context context, final String key, final ResultCallback<String> callback) {
        if (context == null) {
            return null;
        }
        final Context appContext = context.getApplicationContext();
        return submitIo(new Callable<String>() {
            @Override
            public String call() throws Exception {
                String value = getString(appContext, key);
                // The post is queued before the Callable returns, so the callback and a waiting
                // Future.get() can finish in either order.
                postToMain(value, callback);
                return value;
            }
        });
    }

    public static Future<String> getStringAsync(Context context, final String spName, final String key, final ResultCallback<String> callback) {
        if (context == null) {
            return null;
        }
        final Context appContext = context.getApplicationContext();
        return submitIo(new Callable<String>() {
            @Override
            public String call() throws Exception {
                String value = getString(appContext, spName, key);
                postToMain(value, callback);
                return value;
            }
        });
    }

    public static void putInt(Context context, String key, int value) {
        if (context != null) {
            SharedPreferences sp = getDefaultPrefs(context);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(key, value);
            editor.apply();
        }
    }

    public static void putInt(Context context, String spName, String key, int value) {
        if (context != null) {
            SharedPreferences sp = getPrefs(context, spName);
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt(key, value);
            editor.apply();
        }
    }

    /**
     * A missing key reads 0, the same value a null context gives, so 0 cannot mark absence.
     */
    public static int getInt(Context context, String key) {
        if (context != null) {
            SharedPreferences sp = getDefaultPrefs(context);
            return sp.getInt(key, 0);
        }
        return 0;
    }

    public  static int getInt(Context context, String spName, String key) {
        if (context != null) {
            SharedPreferences sp = getPrefs(context, spName);
            return sp.getInt(key, 0);
        }
        return 0;
    }

    public static int getInt(Context context, String key, int def) {
        if (context != null) {
            SharedPreferences sp = getDefaultPrefs(context);
            return sp.getInt(key, def);
        }
        return 0;
    }

    /**
     * Returns null and schedules nothing when context or callback is null.
     */
    public static Future<Integer> getIntAsync(Context context, final String key, final ResultCallback<Integer> callback) {
        // The check covers the callback too, unlike the string, long and boolean async getters,
        // which accept a null callback.
        if (context == null || callback == null) {
            return null;
        }
        final Context appContext = context.getApplicationContext();
        return submitIo(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                int value = getInt(appContext, key);
                // The int is boxed to Integer both for the callback and for the Future.
                postToMain(value, callback);
                return value;
            }
        });
    }

    public static Future<Integer> getIntAsync(Context context, final String spName, final String key, final ResultCallback<Integer> callback) {
        if (context == null || callback == null) {
            return null;
        }
        final Context appContext = context.getApplicationContext();
        return submitIo(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                int value = getInt(appContext, spName, key);
                postToMain(value, callback);
                return value;
            }
        });
    }

    public static void putLong(Context context, String key, long value) {
        if (context != null) {
            SharedPreferences sp = getDefaultPrefs(context);
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong(key, value);
            editor.apply();
        }
    }

    public static void putLong(Context context, String spName, String key, long value) {
        if (context != null) {
            SharedPreferences sp = getPrefs(context, spName);
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong(key, value);
            editor.apply();
        }
    }

    public static long getLong(Context context, String key) {
        if (context != null) {
            SharedPreferences sp = getDefaultPrefs(context);
            return sp.getLong(key, 0L);
        }
        return 0L;
    }

    public static long getLong(Context context, String spName, String key) {
        if (context != null) {
            SharedPreferences sp = getPrefs(context, spName);
            return sp.getLong(key, 0L);
        }
        return 0L;
    }

    /**
     * Like getStringAsync: only a null context returns null; a null callback still runs the read.
     */
    public static Future<Long> getLongAsync(Context context, final String key, final ResultCallback<Long> callback) {
        if (context == null) {
            return null;
        }
        final Context appContext = context.getApplicationContext();
        return submitIo(new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                long value = getLong(appContext, key);
                postToMain(value, callback);
                return value;
            }
        });
    }

    public static Future<Long> getLongAsync(Context context, final String spName, final String key, final ResultCallback<Long> callback) {
        if (context == null) {
            return null;
        }
        final Context appContext = context.getApplicationContext();
        return submitIo(new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                long value = getLong(appContext, spName, key);
                postToMain(value, callback);
                return value;
            }
        });
    }

    public static void putBoolean(Context context, String key, boolean value) {
        if (context != null) {
            SharedPreferences sp = getDefaultPrefs(context);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(key, value);
            editor.apply();
        }
    }

    public static void putBoolean(Context context, String spName, String key, boolean value) {
        if (context != null) {
            SharedPreferences sp = getPrefs(context, spName);
            SharedPreferences.Editor editor = sp.edit();
            editor.putBoolean(key, value);
            editor.apply();
        }
    }

    public static boolean getBoolean(Context context, String key, boolean def) {
        if (context != null) {
            SharedPreferences sp = getDefaultPrefs(context);
            return sp.getBoolean(key, def);
        }
        return false;
    }

    public static boolean getBoolean(Context context, String spName, String key, boolean def) {
        if (context != null) {
            SharedPreferences sp = getPrefs(context, spName);
            return sp.getBoolean(key, def);
        }
        return false;
    }

    /**
     * def is captured and passed through unchanged, so it applies when the key is missing.
     */
    public static Future<Boolean> getBooleanAsync(Context context, final String key, final boolean def, final ResultCallback<Boolean> callback) {
        if (context == null) {
            return null;
        }
        final Context appContext = context.getApplicationContext();

        return submitIo(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                boolean value = getBoolean(appContext, key, def);
                postToMain(value, callback);
                return value;
            }
        });
    }

    public static Future<Boolean> getBooleanAsync(Context context, final String spName, final String key, final boolean def, final ResultCallback<Boolean> callback) {
        if (context == null) {
            return null;
        }
        final Context appContext = context.getApplicationContext();
        return submitIo(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                boolean value = getBoolean(appContext, spName, key, def);
                postToMain(value, callback);
                return value;
            }
        });
    }

    /**
     * Deletes the key from the default file; a missing key is a no-op, and the change reaches disk
     * through apply().
     */
    public static void remove(Context context, String key) {
        if (context != null) {
            SharedPreferences sp = getDefaultPrefs(context);
            SharedPreferences.Editor editor = sp.edit();
            editor.remove(key);
            editor.apply();
        }
    }

    public static void remove(Context context, String spName, String key) {
        if (context != null) {
            SharedPreferences sp = getPrefs(context, spName);
            SharedPreferences.Editor editor = sp.edit();
            editor.remove(key);
            editor.apply();
        }
    }

    /**
     * Parses the JSON array text under cacheKey into a new list in stored order, e.g. ["a","b"]
     * gives [a, b]. A null context, missing or empty text, or text that is not a JSON array all
     * give a new empty list, so the result is never null and can be modified.
     */
    public static List<String> getStringList(Context context, String cacheKey) {
        if (context != null) {
            try {
                SharedPreferences sp = getDefaultPrefs(context);
                String cache = sp.getString(cacheKey, null);
                if (!TextUtils.isEmpty(cache)) {
                    JSONArray strArray = new JSONArray(cache);
                    List<String> list = new ArrayList<String>(strArray.length());
                    for (int i = 0; i < strArray.length(); i++) {
                        list.add(strArray.getString(i));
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
     * Appends strValue to the end of the stored array, keeping any earlier duplicates, and writes
     * the whole array back: stored ["a"] plus "b" becomes ["a","b"]. Missing text starts a new
     * array; unparsable text is logged and nothing is written, leaving the old value in place.
     */
    public static void appendToStringList(Context context, String strKey, String strValue) {
        if (context != null) {
            try {
                SharedPreferences sp = getDefaultPrefs(context);
                String cache = sp.getString(strKey, null);
                JSONArray strArray;
                if (!TextUtils.isEmpty(cache)) {
                    strArray = new JSONArray(cache);
                } else {
                    strArray = new JSONArray();
                }
                strArray.put(strValue);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString(strKey, strArray.toString());
                editor.apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Replaces the whole stored list with strValues in order; a null array stores "[]", which
     * getStringList reads back as an empty list.
     */
    public static void putStringList(Context context, String strKey, String[] strValues) {
        if (context != null) {
            try {
                SharedPreferences sp = getDefaultPrefs(context);
                JSONArray strArray = new JSONArray();
                if (strValues != null) {
                    for (String strValue : strValues) {
                        strArray.put(strValue);
                    }
                }
                SharedPreferences.Editor editor = sp.edit();
                editor.putString(strKey, strArray.toString());
                editor.apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Rewrites the list without every element equal to strValue, so all duplicates go at once;
     * TextUtils.equals makes null match null. Nothing is written when the key holds no text, and
     * unparsable text is logged and left as is.
     */
    public static void removeFromStringList(Context context, String strKey, String strValue) {
        if (context != null) {
            try {
                SharedPreferences sp = getDefaultPrefs(context);
                String cache = sp.getString(strKey, null);
                if (!TextUtils.isEmpty(cache)) {
                    JSONArray strArray = new JSONArray(cache);
                    JSONArray newStrArray = new JSONArray();
                    for (int i = 0; i < strArray.length(); i++) {
                        String s = strArray.getString(i);
                        if (!TextUtils.equals(strValue, s)) {
                            newStrArray.put(s);
                        }
                    }
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString(strKey, newStrArray.toString());
                    editor.apply();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * mkdirs also creates missing parents; its result is not checked, so a failure only shows when
     * the later file open throws.
     */
    public static void ensureDirectory(String filePath) {
        File directory = new File(filePath);
        if (!directory.exists()) {
            directory.mkdirs();
        }
    }

    /**
     * 保存字节数组到指定文件
     */
    public static boolean saveBytes(String dir, String filename, byte[] content) {
        // Truncates any existing file before writing, because append is false.
        return saveBytes(dir, filename, content, false);
    }

    /**
     * 保存字节数组到指定文件，覆盖或者拼接
     */
    public static boolean saveBytes(String dir, String filename, byte[] content, boolean append) {
        // Only dir and filename are checked; a null content passes, the open below then truncates
        // the file when not appending, and write throws, so false is returned.
        if (TextUtils.isEmpty(dir) || TextUtils.isEmpty(filename)) {
            logger.e("can't save imgUrl to file，filename or dir is null，please check， dir[" + dir + "]-filename[" + filename + "]");
            return false;
        }

        StorageUtil.ensureDirectory(dir);

        boolean result = false;
        FileOutputStream os = null;
        try {
            File file = new File(dir, filename);
            // append true adds to the end of an existing file; false truncates it to zero length
            // at open.
            os = new FileOutputStream(file, append);
            os.write(content);
            os.flush();
            // Set only after write and flush both succeed; a failed close afterwards is ignored
            // and does not change the result.
            result = true;
        } catch (Exception e) {
            logger.e("save imgUrl to file error", e);
        } finally {
            if (null != os) {
                try {
                    os.close();
                } catch (Exception e) {

                }
            }
        }
        return result;
    }

    /**
     * 将Stream读取为字节数组
     */
    public static byte[] readStreamToBytes(InputStream inStream) {
        // Reads in 2 KB chunks until read returns -1. A null stream or any read error returns
        // null, never a partial array. The input stream is left open; closing it stays with the
        // caller.
        if (inStream == null) {
            return null;
        }

        ByteArrayOutputStream bos = null;
        byte[] result = null;
        try {
            bos = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024 * 2];
            int len;
            while ((len = inStream.read(buffer)) != -1) {
                bos.write(buffer, 0, len);
            }

            result = bos.toByteArray();
        } catch (Exception e) {
            logger.e("convert stream to string error", e);
        } finally {
            if (null != bos) {
                try {
                    bos.close();
                } catch (Exception ee) {

                }
            }
        }
        return result;
    }

    /**
     * Every default-file overload comes through here, so they all share the one cached instance
     * for "wdbuyer".
     */
    private static SharedPreferences getDefaultPrefs(Context context) {
        return getPrefs(context, DEFAULT_SP_NAME);
    }

    /**
     * The class lock keeps two threads from each opening the same file and guards the ArrayMap,
     * which is not thread-safe. The Context is used only on the first call for a name; later calls
     * return the cached instance whatever Context they pass.
     */
    private static synchronized SharedPreferences getPrefs(Context context, String spName) {
        SharedPreferences preferences = prefsCache.get(spName);
        if (preferences != null) {
            return preferences;
        }

        preferences = StorageManager.getInstance().getSharedPreferences(context, spName, Context.MODE_PRIVATE, true);
        prefsCache.put(spName, preferences);
        return preferences;
    }
}
