/*
 * Static helpers shared by the library: JSON and map conversion, a UTF-8 size check, stack-trace
 * encoding, module-name lookup, process detection, permission and debuggable checks, and the app's
 * external files path. The process helpers form a chain. isMainProcess calls getProcessName, which
 * caches its answer in a static field and, below API 28, falls back to reflectProcessName. That
 * method tries three reflective ways of reaching the ActivityThread before calling its
 * currentProcessName method. getExternalFilesDirPath depends on isExternalStorageAvailable, which
 * depends on hasPermission. Most methods catch their own exceptions and return an empty, false or
 * null value instead of throwing.
 */
package com.jalnelix.android.lib.ut.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.jalnelix.android.lib.ut.IModuleName;
import com.jalnelix.android.lib.ut.WDUT;
import com.yl.lib.privacy_proxy.PrivacyProxyCall;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommonUtils2 {

    /**
     * Process name from the first lookup that succeeds. An empty or null result is not reused, so
     * later calls try the lookup again.
     */
    private static String cachedProcessName;

    /**
     * True when the text encodes to at most 500 * 1024 = 512,000 bytes in UTF-8; null or empty
     * text returns false. Bytes are counted, not characters: 300,000 ASCII characters pass, while
     * 200,000 CJK characters at three bytes each make 600,000 bytes and fail.
     */
    public static boolean isWithinSizeLimit(String info) {
        if (TextUtils.isEmpty(info)) {
            return false;
        }
        int infoSize = info.getBytes(Charset.forName("UTF-8")).length;
        return infoSize <= 500 * 1024;
    }

    /**
     * Builds a JSONObject from only the entries whose value is a String, JSONObject, JSONArray,
     * Boolean, Double, Integer or Long. Null values and other types, such as Float or a plain Map,
     * are dropped without notice. Null or empty input yields an empty object.
     */
    public static JSONObject mapToJson(Map<String, Object> args) {
        if (args == null || args.isEmpty()) {
            return new JSONObject();
        }
        JSONObject json = new JSONObject();
        for (Map.Entry<String, Object> entry : args.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();
            if (value != null && (value instanceof String || value instanceof JSONObject
                    || value instanceof JSONArray || value instanceof Boolean
                    || value instanceof Double || value instanceof Integer
                    || value instanceof Long
                    || value.getClass() == Integer.TYPE
                    || value.getClass() == Boolean.TYPE
                    || value.getClass() == Double.TYPE
                    || value.getClass() == Long.TYPE)) {
                // A put that throws, as JSONObject.put does for a NaN or infinite Double, only
                // skips that entry.
                try {
                    json.put(key, value);
                } catch (Exception e) {
                }
            }
        }
        return json;
    }

    /**
     * Copies every top-level key into a map of strings using String.valueOf, so nested objects and
     * arrays become their JSON text and JSONObject.NULL becomes "null". A null json or any failure
     * returns a new empty map, discarding entries already copied.
     */
    public static HashMap<String, String> jsonToMap(JSONObject json) {
        HashMap<String, String> args = new HashMap<>();
        try {
            for (Iterator<String> iterator = json.keys(); iterator.hasNext();) {
                String key = iterator.next();
                args.put(key, String.valueOf(json.get(key)));
            }
            return args;
        } catch (Exception ignored) {
            return new HashMap<>();
        }
    }

    /**
     * Serializes a string map to JSON text. Null, empty or failed input gives an empty string
     * rather than "{}".
     */
    public static String mapToJsonString(Map<String, String> args) {
        String jsonString = "";
        if (args != null && !args.isEmpty()) {
            try {
                jsonString = new JSONObject(args).toString();
            } catch (Exception ignored) {
            }
        }
        return jsonString;
    }

    /**
     * Returns the full printed stack trace passed through EncodeUtil.base64, or an empty string
     * for a null throwable.
     */
    public static String stackTraceToBase64(Throwable throwable) {
        if (throwable == null) {
            return "";
        }
        // Walks the whole cause chain, so an UnknownHostException wrapped at any depth suppresses
        // the trace, not just one at the top.
        for (Throwable item = throwable; item != null; item = item.getCause()) {
            if (item instanceof UnknownHostException) {
                return "";
            }
        }
        StringWriter stringWriter = new StringWriter();
        PrintWriter printWriter = new PrintWriter(stringWriter);
        throwable.printStackTrace(printWriter);
        printWriter.flush();
        return EncodeUtil.base64(stringWriter.toString());
    }

    /**
     * Module name declared by an activity that implements IModuleName. Any other activity,
     * including null, gives an empty string.
     */
    public static String getModuleName(Activity activity) {
        if (activity instanceof IModuleName) {
            return ((IModuleName) activity).module();
        }
        return "";
    }

    /**
     * Same rule as the Activity overload, for an androidx Fragment.
     */
    public static String getModuleName(Fragment fragment) {
        if (fragment instanceof IModuleName) {
            return ((IModuleName) fragment).module();
        }
        return "";
    }

    /**
     * True only when the current process name equals the package name, which Android uses for the
     * app's default process. A process declared as ":push" runs under the package name followed by
     * ":push" and fails the match. A null context or an unknown name gives false.
     */
    public static boolean isMainProcess(Context context) {
        if (context == null) {
            return false;
        }
        String currentProcessName = getProcessName(context);
        if (TextUtils.isEmpty(currentProcessName)) {
            return false;
        }
        return context.getPackageName().equals(currentProcessName);
    }

    /**
     * Returns the cached name when there is one. Otherwise it reads the name with
     * Application.getProcessName on API 28 and later, or by reflection below that, and stores the
     * result. An exception is printed and the current cache value, possibly null, is returned.
     */
    public static String getProcessName(Context context) {
        try {
            if (!TextUtils.isEmpty(cachedProcessName)) {
                return cachedProcessName;
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                cachedProcessName = Application.getProcessName();
            } else {
                cachedProcessName = reflectProcessName(context);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cachedProcessName;
    }

    /**
     * Calls the hidden currentProcessName method on the ActivityThread found by getActivityThread.
     * Returns an empty string when no instance is found or the reflective call fails.
     */
    public static String reflectProcessName(Context context) {
        Object activityThreadInstance = getActivityThread(context);
        if (activityThreadInstance != null) {
            try {
                Method method = activityThreadInstance.getClass().getMethod("currentProcessName");
                method.setAccessible(true);
                return (String) method.invoke(activityThreadInstance);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Tries three sources in order and stops at the first non-null one: the static
     * sCurrentActivityThread field, the static currentActivityThread method, then the field chain
     * through the Application's LoadedApk.
     */
    private static Object getActivityThread(Context context) {
        Object activityThread = getActivityThreadFromStaticField();
        if (activityThread != null) {
            return activityThread;
        }
        activityThread = getActivityThreadFromStaticMethod();
        if (activityThread != null) {
            return activityThread;
        }
        return getActivityThreadFromLoadedApk(context);
    }

    private static Object getActivityThreadFromStaticField() {
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Field activityThreadField = activityThreadClass.getDeclaredField("sCurrentActivityThread");
            activityThreadField.setAccessible(true);
            return activityThreadField.get(null);
        } catch (Exception e) {
            Log.e("ProcessUtils","getActivityThreadInActivityThreadStaticField: " + e.getMessage());
        }
        return null;
    }

    private static Object getActivityThreadFromStaticMethod() {
        try {
            Class<?> activityThreadClass = Class.forName("android.app.ActivityThread");
            Method getActivityThread = activityThreadClass.getMethod("currentActivityThread");
            return getActivityThread.invoke(null);
        } catch (Exception e) {
            Log.e("ProcessUtils","getActivityThreadInActivityThreadStaticMethod: " + e.getMessage());
        }
        return null;
    }

    /**
     * Reads Application.mLoadedApk from the given context, then its mActivityThread field. The
     * context must be an Application instance, since any other Context makes the field read throw;
     * the exception is logged and null is returned.
     */
    private static Object getActivityThreadFromLoadedApk(Context context) {
        try {
            Field mLoadedApkField = Application.class.getDeclaredField("mLoadedApk");
            mLoadedApkField.setAccessible(true);
            Object loadedApk = mLoadedApkField.get(context);
            Field mActivityThreadField = loadedApk.getClass().getDeclaredField("mActivityThread");
            mActivityThreadField.setAccessible(true);
            return mActivityThreadField.get(loadedApk);
        } catch (Exception e) {
            Log.e("UtilsActivityLifecycle","getActivityThreadInLoadedApkField: " + e.getMessage());
        }
        return null;
    }

    /**
     * Asks PackageManager.checkPermission whether this app's own package holds the permission. A
     * null context or any exception gives false.
     */
    public static boolean hasPermission(Context ctx, String permission) {
        try {
            return ctx.getPackageManager().checkPermission(permission, ctx.getPackageName()) == PackageManager.PERMISSION_GRANTED;
        } catch (Exception exception) {
            return false;
        }
    }

    /**
     * Reads the FLAG_DEBUGGABLE bit of the application returned by WDUT.getApplication, fetching
     * its PackageInfo through PrivacyProxyCall.Proxy. A null package info or any exception gives
     * false.
     */
    public static boolean isDebuggable() {
        try {
            PackageInfo packageInfo = PrivacyProxyCall.Proxy.getPackageInfo(WDUT.getApplication().getPackageManager(), WDUT.getApplication().getPackageName(), 0);
            if (packageInfo != null) {
                return (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        return false;
    }

    /**
     * Absolute path of the app-specific external files root, from getExternalFilesDir with an
     * empty type. Returns null when storage is unavailable, when that directory is null, or on any
     * exception.
     */
    public static String getExternalFilesDirPath(Context context) {
        String externalStorageFilesDirPath = null;
        try {
            if (isExternalStorageAvailable(context)) {
                File rootFile = context.getExternalFilesDir("");
                externalStorageFilesDirPath = rootFile.getAbsolutePath();
            }
        } catch (Exception ignore) {
        }
        return externalStorageFilesDirPath;
    }

    /**
     * Requires both a granted WRITE_EXTERNAL_STORAGE permission and the MEDIA_MOUNTED state. The
     * permission is checked first, so the storage state is not queried when the permission is
     * missing.
     */
    public static boolean isExternalStorageAvailable(Context context) {
        return hasPermission(context, "android.permission.WRITE_EXTERNAL_STORAGE")
                && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

}
