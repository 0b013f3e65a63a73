/*
 * Wraps key-value preference storage and a few file helpers for the app. Every preference call
 * finds its file through getSharedPreferences, which opens each named file once through
 * StorageManager and caches it in a static table, so later calls with the same name reuse that
 * instance; overloads without a file name use the default file. Writes go through an editor and
 * apply(), and reads return a fixed fallback when the context is null. The Action overloads run
 * the same synchronous read on the shared IO pool, post the value to the main thread and also
 * return it through a Future. String lists are kept as one JSON array string per key.
 */
package com.fenvolin.qualator.buyer.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.storage.StorageManager;
import com.jalnelix.android.lib.executor.VExecutorManager;
import com.yl.lib.privacy_proxy.PrivacyProxyCall;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

import org.json.JSONArray;

public class FileUtil {
    /**
     * Used only by the file helpers; the preference list helpers print stack traces instead.
     */
    private static final Logger logger = LogUtil.getLogger();
    /**
     * Cache of opened preference files keyed by file name, shared by getSharedPreferences and
     * getSharedPreferencesFlutter; entries are never removed, and Hashtable synchronizes each
     * single get and put.
     */
    private static final Hashtable<String, SharedPreferences> sPreferencesArrayMap = new Hashtable<>(1);
    /**
     * Executor from the library's IO pool; loadValue submits every Action-based load to it.
     */
    private static final ExecutorService POOL = VExecutorManager.INSTANCE.io();

    /**
     * Callback for the asynchronous loads; postResult invokes it on the main thread with the value
     * that was read.
     */
    public interface Action<T> {
        void call(T result);
    }

    /**
     * Posts to a Handler bound to the main looper, so the callback runs on the main thread after
     * the background read finishes and not on the pool thread. A null action means the caller only
     * wants the Future, and nothing is posted.
     */
    private static <T> void postResult(final T result, final Action<T> action) {
        if (action == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                action.call(result);
            }
        });
    }

    /**
     * Calling get() on the returned Future blocks until the read ends and rethrows any exception
     * from it wrapped in ExecutionException; in that case no callback is posted.
     */
    private static <T> Future<T> loadValue(Callable<T> callable) {
        return POOL.submit(callable);
    }

    /**
     * apply() updates the in-memory values at once and writes to disk in the background, so a load
     * right after this call already sees the new value. A null context makes the call do nothing.
     */
    public static void saveString(Context context, String key, String value) {
        if (context != null) {
            SharedPreferences.Editor editor = getSharedPreferences(context).edit();
            editor.putString(key, value);
            editor.apply();
        }
    }

    /**
     * Same as above but writes into the file named spname, which is opened and cached on first
     * use.
     */
    public static void saveString(Context context, String spname, String key, String value) {
        if (context != null) {
            SharedPreferences.Editor editor = getSharedPreferences(context, spname).edit();
            editor.putString(key, value);
            editor.apply();
        }
    }

    /**
     * Returns "" both for a missing key and for a null context, so callers cannot tell those cases
     * apart from a stored empty string.
     */
    public static String loadString(Context context, String key) {
        if (context != null) {
            return getSharedPreferences(context).getString(key, "");
        }
        return "";
    }

    public static String loadString(Context context, String spname, String key) {
        if (context != null) {
            return getSharedPreferences(context, spname).getString(key, "");
        }
        return "";
    }

    /**
     * Reads on the pool and posts the string to action on the main thread; returns null without
     * scheduling anything when context is null. The task keeps the application context rather than
     * the passed one, so a queued read does not hold a reference to an Activity passed in.
     */
    public static Future<String> loadString(Context context, final String key, final Action<String> action) {
        if (context == null) return null;
        final Context mContext = context.getApplicationContext();
        return loadValue(new Callable<String>() {
            @Override
            public String call() throws Exception {
                String result = loadString(mContext, key);
                postResult(result, action);
                return result;
            }
        });
    }

    /**
     * Same as the previous overload, reading from the file named spname.
     */
    public static Future<String> loadString(Context context, final String spname, final String key, final Action<String> action) {
        if (context == null) return null;
        final Context mContext = context.getApplicationContext();
        return loadValue(new Callable<String>() {
            @Override
            public String call() throws Exception {
                String result = loadString(mContext, spname, key);
                postResult(result, action);
                return result;
            }
        });
    }

    public static void saveInt(Context context, String key, int value) {
        if (context != null) {
            SharedPreferences.Editor editor = getSharedPreferences(context).edit();
            editor.putInt(key, value);
            editor.apply();
        }
    }

    public static void saveInt(Context context, String spname, String key, int value) {
        if (context != null) {
            SharedPreferences.Editor editor = getSharedPreferences(context, spname).edit();
            editor.putInt(key, value);
            editor.apply();
        }
    }

    /**
     * A missing key and a null context both give 0.
     */
    public static int loadInt(Context context, String key) {
        if (context != null) {
            return getSharedPreferences(context).getInt(key, 0);
        }
        return 0;
    }

    public static int loadInt(Context context, String spname, String key) {
        if (context != null) {
            return getSharedPreferences(context, spname).getInt(key, 0);
        }
        return 0;
    }

    public static int loadInt(Context context, String key, int defaultValue) {
        if (context != null) {
            return getSharedPreferences(context).getInt(key, defaultValue);
        }
        return 0;
    }

    /**
     * Unlike the string, long and boolean loaders, this returns null and schedules nothing when
     * action is null, as well as when context is null.
     */
    public static Future<Integer> loadInt(Context context, final String key, final Action<Integer> action) {
        if (action != null && context != null) {
            final Context mContext = context.getApplicationContext();
            return loadValue(new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    int result = loadInt(mContext, key);
                    postResult(result, action);
                    return result;
                }
            });
        }
        return null;
    }

    public static Future<Integer> loadInt(Context context, final String spname, final String key, final Action<Integer> action) {
        if (action != null && context != null) {
            final Context mContext = context.getApplicationContext();
            return loadValue(new Callable<Integer>() {
                @Override
                public Integer call() throws Exception {
                    int result = loadInt(mContext, spname, key);
                    postResult(result, action);
                    return result;
                }
            });
        }
        return null;
    }

    public static void saveLong(Context context, String key, long value) {
        if (context != null) {
            SharedPreferences.Editor editor = getSharedPreferences(context).edit();
            editor.putLong(key, value);
            editor.apply();
        }
    }

    public static void saveLong(Context context, String spname, String key, long value) {
        if (context != null) {
            SharedPreferences.Editor editor = getSharedPreferences(context, spname).edit();
            editor.putLong(key, value);
            editor.apply();
        }
    }

    /**
     * A missing key and a null context both give 0L.
     */
    public static long loadLong(Context context, String key) {
        if (context != null) {
            return getSharedPreferences(context).getLong(key, 0);
        }
        return 0;
    }

    public static long loadLong(Context context, String spname, String key) {
        if (context != null) {
            return getSharedPreferences(context, spname).getLong(key, 0);
        }
        return 0;
    }

    /**
     * Background read of a long that posts the value to action on the main thread; action may be
     * null, and then only the Future carries the result.
     */
    public static Future<Long> loadLong(Context context, final String key, final Action<Long> action) {
        if (context == null) return null;
        final Context mContext = context.getApplicationContext();
        return loadValue(new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                long result = loadLong(mContext, key);
                postResult(result, action);
                return result;
            }
        });
    }

    public static Future<Long> loadLong(Context context, final String spname, final String key, final Action<Long> action) {
        if (context == null) return null;
        final Context mContext = context.getApplicationContext();
        return loadValue(new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                long result = loadLong(mContext, spname, key);
                postResult(result, action);
                return result;
            }
        });
    }

    public static void saveBoolean(Context context, String key, boolean value) {
        if (context != null) {
            SharedPreferences.Editor editor = getSharedPreferences(context).edit();
            editor.putBoolean(key, value);
            editor.apply();
        }
    }

    public static void saveBoolean(Context context, String spname, String key, boolean value) {
        if (context != null) {
            SharedPreferences.Editor editor = getSharedPreferences(context, spname).edit();
            editor.putBoolean(key, value);
            editor.apply();
        }
    }

    public static boolean loadBoolean(Context context, String key, boolean defaultvalue) {
        if (context != null) {
            return getSharedPreferences(context).getBoolean(key, defaultvalue);
        }
        return false;
    }

    public static boolean loadBoolean(Context context, String spname, String key, boolean defaultvalue) {
        if (context != null) {
            return getSharedPreferences(context, spname).getBoolean(key, defaultvalue);
        }
        return false;
    }

    /**
     * Background read that boxes the boolean for both the Future and action; defaultvalue is used
     * when the key is missing.
     */
    public static Future<Boolean> loadBoolean(Context context, final String key, final boolean defaultvalue, final Action<Boolean> action) {
        if (context == null) return null;
        final Context mContext = context.getApplicationContext();
        return loadValue(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                boolean result = loadBoolean(mContext, key, defaultvalue);
                postResult(result, action);
                return result;
            }
        });
    }

    public static Future<Boolean> loadBoolean(Context context, final String spname, final String key, final boolean defaultvalue, final Action<Boolean> action) {
        if (context == null) return null;
        final Context mContext = context.getApplicationContext();
        return loadValue(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                boolean result = loadBoolean(mContext, spname, key, defaultvalue);
                postResult(result, action);
                return result;
            }
        });
    }

    /**
     * After removal, later loads of this key return their fallback, for example "" or 0.
     */
    public static void clearValue(Context context, String key) {
        if (context != null) {
            SharedPreferences.Editor editor = getSharedPreferences(context).edit();
            editor.remove(key);
            editor.apply();
        }
    }

    public static void clearValue(Context context, String spname, String key) {
        if (context != null) {
            SharedPreferences.Editor editor = getSharedPreferences(context, spname).edit();
            editor.remove(key);
            editor.apply();
        }
    }

    /**
     * Reads a list saved by saveStrings or addString, where the key holds one JSON array string. A
     * missing or empty value, a null context or a value that is not a JSON array each give a new
     * empty list; for example, a stored ["a","b"] yields a list holding a and b.
     */
    public static List<String> getStrings(Context context, String key) {
        try {
            if (context != null) {
                SharedPreferences sp = getSharedPreferences(context);
                String jsonStr = sp.getString(key, null);
                if (!TextUtils.isEmpty(jsonStr)) {
                    JSONArray jsonArray = new JSONArray(jsonStr);
                    ArrayList<String> list = new ArrayList<String>(jsonArray.length());
                    for (int i = 0; i < jsonArray.length(); i++) {
                        list.add(jsonArray.getString(i));
                    }
                    return list;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new ArrayList<String>(0);
    }

    /**
     * Appends value to the JSON array stored under key and creates the array if none exists.
     * Duplicates are kept, so adding "a" to ["a"] stores ["a","a"].
     */
    public static void addString(Context context, String key, String value) {
        try {
            if (context != null) {
                SharedPreferences sp = getSharedPreferences(context);
                String jsonStr = sp.getString(key, null);
                JSONArray jsonArray;
                if (!TextUtils.isEmpty(jsonStr)) {
                    // A stored value that is not valid JSON throws here, and the catch leaves the
                    // key unchanged.
                    jsonArray = new JSONArray(jsonStr);
                } else {
                    jsonArray = new JSONArray();
                }
                jsonArray.put(value);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString(key, jsonArray.toString());
                editor.apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Overwrites key with a JSON array of the strings in their given order; a null array stores
     * "[]", which getStrings reads as an empty list.
     */
    public static void saveStrings(Context context, String key, String[] array) {
        try {
            if (context != null) {
                SharedPreferences sp = getSharedPreferences(context);
                JSONArray jsonArray = new JSONArray();
                if (array != null) {
                    for (String str : array) {
                        jsonArray.put(str);
                    }
                }
                SharedPreferences.Editor editor = sp.edit();
                editor.putString(key, jsonArray.toString());
                editor.apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops every entry equal to value, not just the first: removing "a" from ["a","b","a"] stores
     * ["b"]. If the key is missing or empty, nothing is written.
     */
    public static void removeString(Context context, String key, String value) {
        try {
            if (context != null) {
                SharedPreferences sp = getSharedPreferences(context);
                String jsonStr = sp.getString(key, null);
                if (!TextUtils.isEmpty(jsonStr)) {
                    JSONArray oldJsonArray = new JSONArray(jsonStr);
                    JSONArray jsonArray = new JSONArray();
                    for (int i = 0; i < oldJsonArray.length(); i++) {
                        String str = oldJsonArray.getString(i);
                        if (!TextUtils.equals(value, str)) {
                            jsonArray.put(str);
                        }
                    }
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString(key, jsonArray.toString());
                    editor.apply();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates dir and any missing parents; the mkdirs result is not checked, so a failure only
     * shows when a file is then opened there.
     */
    public static void checkAndMakeDir(String dir) {
        File file = new File(dir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    /**
     * Absolute path of the external storage directory, or null when isSdcardReady says storage is
     * not mounted.
     */
    public static String getSdcardRoot() {
        return isSdcardReady() ? PrivacyProxyCall.Proxy.getExternalStorageDirectory().getAbsolutePath() : null;
    }

    /**
     * True only for MEDIA_MOUNTED; a read-only mount reports a different state and counts as not
     * ready.
     */
    public static boolean isSdcardReady() {
        String state = Environment.getExternalStorageState();
        return state.equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Passes append false, so an existing file is overwritten.
     */
    public static boolean saveFile(String dir, String filename, byte[] data) {
        return saveFile(dir, filename, data, false);
    }

    /**
     * Creates dir first, then writes data to dir/filename; append true adds to the end of an
     * existing file and false truncates it. Returns false for an empty dir or filename, or if
     * opening or writing throws, and true otherwise. The stream is closed in finally, and a
     * failing close is ignored.
     */
    public static boolean saveFile(String dir, String filename, byte[] data, boolean append) {
        if (TextUtils.isEmpty(dir) || TextUtils.isEmpty(filename)) {
            logger.e("can't save data to file，filename or dir is null，please check， dir["
                    + dir + "]" + "-filename[" + filename + "]");
            return false;
        }
        checkAndMakeDir(dir);
        FileOutputStream fos = null;
        try {
            File f = new File(dir, filename);

            fos = new FileOutputStream(f, append);
            fos.write(data);
            fos.flush();

        } catch (Exception e) {
            logger.e("save data to file error", e);
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                }
            }
        }
        return true;
    }

    /**
     * Reads the stream to its end in 2048-byte chunks and returns all the bytes; a null stream or
     * a read error gives null. The input stream is left open, so the caller still closes it.
     */
    public static byte[] convertStreamToByte(InputStream is) {
        ByteArrayOutputStream baos = null;
        try {
            if (is == null) {
                return null;
            }

            baos = new ByteArrayOutputStream();
            byte[] buffer = new byte[2048];
            int len;
            // read returns -1 only at end of stream, and len may be smaller than the buffer, so
            // only len bytes are copied each pass.
            while ((len = is.read(buffer)) != -1) {
                baos.write(buffer, 0, len);
            }
            return baos.toByteArray();
        } catch (Exception e) {
            logger.e("convert stream to string error", e);
        } finally {
            if (baos != null) {
                try {
                    baos.close();
                } catch (Exception e) {

                }
            }
        }
        return null;
    }

    /**
     * Default file used by every overload that takes no file name.
     */
    private static SharedPreferences getSharedPreferences(Context context) {
        return getSharedPreferences(context, "wdbuyer");
    }

    /**
     * Opens the file named spname through StorageManager with MODE_PRIVATE on the first request
     * and caches it, so later calls for the same name get the same instance without reopening.
     */
    public static SharedPreferences getSharedPreferences(Context context, String spname) {
        SharedPreferences sp = sPreferencesArrayMap.get(spname);
        if (sp == null) {
            sp = StorageManager.getInstance().getSharedPreferences(context, spname,
                    Context.MODE_PRIVATE, true);
            sPreferencesArrayMap.put(spname, sp);
        }
        return sp;
    }

    /**
     * Same lookup as getSharedPreferences but passes false as the last StorageManager argument.
     * Both methods share sPreferencesArrayMap, so for a given name the instance created by
     * whichever runs first is the one both return.
     */
    public static SharedPreferences getSharedPreferencesFlutter(Context context, String spname) {
        SharedPreferences sp = sPreferencesArrayMap.get(spname);
        if (sp == null) {
            sp = StorageManager.getInstance().getSharedPreferences(context, spname,
                    Context.MODE_PRIVATE, false);
            sPreferencesArrayMap.put(spname, sp);
        }
        return sp;
    }

    /**
     * Stores value as a string in the file FlutterSharedPreferences under the key with "flutter."
     * in front, so key token is saved as flutter.token.
     */
    public static void saveToFlutterDir(Context context, String key, String value) {
        if (context != null) {
            SharedPreferences.Editor editor = getSharedPreferencesFlutter(context,
                    "FlutterSharedPreferences").edit();
            editor.putString("flutter." + key, value);
            editor.apply();
        }
    }
}
