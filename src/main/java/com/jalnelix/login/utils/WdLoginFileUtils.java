/*
 * Wraps one app-scoped SharedPreferences file and a few plain file helpers for the login module.
 * Every preference getter and setter finds the same file through getPreferences, whose name joins
 * TAG with the app name reported by WdLogin, so values are kept apart per app name. The async
 * getters read on one shared single-thread executor, then hand the value to the main thread
 * through postToMain, and also return a Future for callers that would rather block. The file
 * helpers catch exceptions and report failure as false, null or an empty string instead of
 * throwing.
 */
package com.jalnelix.login.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.fenvolin.lib.storage.StorageManager;
import com.jalnelix.android.lib.instrument.thread.ShadowExecutors;
import com.jalnelix.login.WdLogin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;

public class WdLoginFileUtils {

    private static final String TAG = "VDLogin";

    /**
     * Reads the stream to its end in 2048-byte chunks and returns null for a null stream or any
     * read error, or an empty array for an empty stream. Only the internal buffer is closed here,
     * so the caller still owns inputStream and must close it.
     */
    public static byte[] readAllBytes(InputStream inputStream) {
        if(inputStream==null){
            return null;
        }
        ByteArrayOutputStream output = null;
        try {
            output = new ByteArrayOutputStream();
            byte[] buffer = new byte[2048];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                output.write(buffer, 0, length);
            }
            return output.toByteArray();
        } catch (Exception e) {
            Log.e("error:", e.toString());
        } finally {
            try {
                if (output != null) {
                    output.close();
                }
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * Writes with commit, so the returned boolean tells whether the value reached storage; the
     * int, long and boolean setters use apply instead and return nothing.
     */
    public static boolean putString(Context context, String key, String value) {
        SharedPreferences sp = getPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, value);
        return editor.commit();
    }

    /**
     * A missing key reads as an empty string, not null, so callers cannot tell an absent key from
     * a stored empty value.
     */
    public static String getString(Context context, String key) {
        SharedPreferences sp = getPreferences(context);
        return sp.getString(key, "");
    }

    /**
     * Returns null without scheduling anything when context is null. The application context is
     * captured so the queued task keeps no reference to the caller's context; the callback, if
     * given, runs on the main thread after the read.
     */
    public static Future<String> getStringAsync(Context context, final String key, final Action<String> callback) {
        if(context==null){
            return null;
        }
        final Context appContext = context.getApplicationContext();
        return submit(new Callable<String>() {
            @Override
            public String call() throws Exception {
                String value = getString(appContext, key);
                postToMain(value, callback);
                return value;
            }
        });
    }

    /**
     * A null action is ignored, which lets the async getters be used only through their Future.
     * Each call posts to the main Looper, so the value is delivered after the background read
     * finishes, in posting order.
     */
    private static <T> void postToMain(final T value, final Action<T> action) {
        if (action == null) {
            return;
        }
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                action.call(value);
            }
        });
    }

    private static <T> Future<T> submit(Callable<T> callable) {
        return EXECUTOR.submit(callable);
    }

    /**
     * apply updates the in-memory values at once and writes to disk later, so an immediate getInt
     * sees the new value even before it is stored.
     */
    public static void putInt(Context context, String key, int value) {
        SharedPreferences sp = getPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * A missing key reads as 0.
     */
    public static int getInt(Context context, String key) {
        SharedPreferences sp = getPreferences(context);
        return sp.getInt(key, 0);
    }

    /**
     * Unlike the other async getters, this one checks the callback rather than the context and
     * returns null when no callback is given.
     */
    public static Future<Integer> getIntAsync(Context context, final String key, final Action<Integer> callback) {
        if (callback == null) {
            return null;
        }
        final Context appContext = context.getApplicationContext();
        return submit(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                int value = getInt(appContext, key);
                postToMain(value, callback);
                return value;
            }
        });
    }

    /**
     * Returns the caller's defaultValue for an absent key, where getInt falls back to 0.
     */
    public static int getIntOrDefault(Context context, String key, int defaultValue) {
        SharedPreferences sp = getPreferences(context);
        return sp.getInt(key, defaultValue);
    }

    /**
     * Same flow as getStringAsync; a missing key yields 0L.
     */
    public static Future<Long> getLongAsync(Context context, final String key, final Action<Long> callback) {
        if(context==null){
            return null;
        }
        final Context appContext = context.getApplicationContext();
        return submit(new Callable<Long>() {
            @Override
            public Long call() throws Exception {
                long value = getLong(appContext, key);
                postToMain(value, callback);
                return value;
            }
        });
    }

    public static long getLong(Context context, String key) {
        SharedPreferences sp = getPreferences(context);
        return sp.getLong(key, 0L);
    }

    public static void putLong(Context context, String key, long value) {
        SharedPreferences sp = getPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences sp = getPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    /**
     * Takes an explicit default and passes it to getBooleanOrDefault, since no plain boolean
     * getter exists.
     */
    public static Future<Boolean> getBooleanAsync(Context context, final String key, final boolean defaultValue, final Action<Boolean> callback) {
        if(context==null){
            return null;
        }
        final Context appContext = context.getApplicationContext();
        return submit(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                boolean value = getBooleanOrDefault(appContext, key, defaultValue);
                postToMain(value, callback);
                return value;
            }
        });
    }

    public static boolean getBooleanOrDefault(Context context, String key, boolean defaultValue) {
        SharedPreferences sp = getPreferences(context);
        return sp.getBoolean(key, defaultValue);
    }

    /**
     * commit blocks until the removal is written; removeAsync below removes the same way through
     * apply and returns at once.
     */
    public static void removeSync(Context context, String key) {
        SharedPreferences sp = getPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        editor.commit();
    }

    public static void removeAsync(Context context, String key) {
        SharedPreferences sp = getPreferences(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * Every call rebuilds the file name from WdLogin's current app name, so reads and writes go to
     * whatever app name is set at that moment, and a later change moves them to a different file.
     */
    private static SharedPreferences getPreferences(Context context) {
        String fileName = TAG + WdLogin.getInstance().getAppName();
        return StorageManager.getInstance().getSharedPreferences(context, fileName, Context.MODE_PRIVATE, true);
    }

    /**
     * One worker thread serves all async getters, so their reads run one at a time in submission
     * order.
     */
    private static final ExecutorService EXECUTOR = ShadowExecutors.newSingleThreadExecutor("\u200bcom.jalnelix.login.utils.WdLoginFileUtils");

    /**
     * Callback for the async getters, invoked on the main thread through postToMain.
     */
    public interface Action<T> {
        void call(T t);
    }

    /**
     * mkdirs also creates missing parent directories; its result is ignored, so a failure only
     * shows when a later write cannot open the file.
     */
    public static void ensureDir(String path) {
        File directory = new File(path);
        if (!directory.exists()) {
            directory.mkdirs();
        }
    }

    /**
     * Replaces any existing file content, because append is off.
     */
    public static boolean writeBytes(String path, String name, byte[] bytes) {
        return writeBytesMode(path, name, bytes, false);
    }

    /**
     * Returns false for an empty path or name before touching the disk, and false on any open or
     * write error. It returns true once write and flush complete; an error while closing is
     * ignored.
     */
    public static boolean writeBytesMode(String path, String name, byte[] bytes, boolean isAppend) {
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(name)) {
            return false;
        }

        ensureDir(path);
        FileOutputStream outputStream = null;
        try {
            File file = new File(path, name);
            outputStream = new FileOutputStream(file, isAppend);
            outputStream.write(bytes);
            outputStream.flush();
        } catch (Exception e) {
            return false;
        } finally {
            try {
                if (null != outputStream) {
                    outputStream.close();
                }
            } catch (Exception ex) {
            }
        }
        return true;
    }

    /**
     * Reads the whole source into memory and writes it through writeBytes, so the target's parent
     * directory is created if needed and an existing target is overwritten. Returns false for a
     * missing source, a target with no parent, or any I/O error.
     */
    public static boolean copyFile(File sourceFile, File targetFile) {
        if (sourceFile == null || !sourceFile.exists() || targetFile.getParent() == null) {
            return false;
        }
        try {
            InputStream inputStream = new FileInputStream(sourceFile);
            byte[] bytes = WdLoginFileUtils.readAllBytes(inputStream);
            inputStream.close();
            return bytes != null && WdLoginFileUtils.writeBytes(targetFile.getParent(), targetFile.getName(), bytes);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Decodes with the platform default charset; returns null when the stream is null or reading
     * fails.
     */
    public static String readString(InputStream inputStream) {
        byte[] allBytes = readAllBytes(inputStream);
        return allBytes != null ? new String(allBytes) : null;
    }

    /**
     * Returns an empty string when the file does not exist or cannot be opened, but null when it
     * opens and then reading fails inside readString.
     */
    public static String readFile(String path, String name) {
        String ret = "";
        InputStream inputStream = null;
        try {
            File file = new File(path, name);
            if (file.exists()) {
                inputStream = new FileInputStream(file);
                ret = readString(inputStream);
            }
        } catch (Exception e) {
        } finally {
            try {
                if (null != inputStream) {
                    inputStream.close();
                }
            } catch (Exception ex) {
            }
        }
        return ret;
    }
}
