package com.jalnelix.android.lib.ut.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.jalnelix.android.lib.ut.core.manager.UTPageManager;
import com.fenvolin.lib.utils.ProcessUtils;

import org.json.JSONObject;

import java.io.File;
import java.util.Map;

/**
 * Helpers of the tracking library: maps to text and JSON, log checks, page names, process and
 * permission checks, the storage folder.
 */
public class MapUtils {

    /** The entries as "key=value" pairs joined by commas. */
    public static String mapToString(Map<String, String> map) {
        if (map == null || map.isEmpty()) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (builder.length() > 0) {
                builder.append(',');
            }
            builder.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return builder.toString();
    }

    public static JSONObject toJsonObject(Map<String, ?> map) {
        JSONObject object = new JSONObject();
        if (map == null) {
            return object;
        }
        for (Map.Entry<String, ?> entry : map.entrySet()) {
            if (entry.getKey() == null) {
                continue;
            }
            try {
                object.put(entry.getKey(), entry.getValue() == null ? JSONObject.NULL : entry.getValue());
            } catch (Exception e) {
                Logger2.log("toJsonObject error " + e);
            }
        }
        return object;
    }

    public static String toJsonString(Map<String, ?> map) {
        return toJsonObject(map).toString();
    }

    /** Whether the log is a JSON object, the form every report takes. */
    public static boolean isValidLog(String log) {
        if (TextUtils.isEmpty(log)) {
            return false;
        }
        try {
            new JSONObject(log);
            return true;
        } catch (Exception e) {
            Logger2.log("invalid log " + e);
            return false;
        }
    }

    public static String getPageName(Activity activity) {
        return activity == null ? "" : UTPageManager.getInstance().getActivityPageName(activity);
    }

    public static String getPageName(Fragment fragment) {
        return fragment == null ? "" : UTPageManager.getInstance().getFragmentPageName(fragment);
    }

    public static boolean isMainProcess(Context context) {
        return ProcessUtils.isMainProcess(context);
    }

    public static boolean hasPermission(Context context, String permission) {
        return context != null && context.checkPermission(permission, android.os.Process.myPid(),
                android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    /** The library's folder in the app's files; null when there is none. */
    public static String getStorageDir(Context context) {
        if (context == null || context.getFilesDir() == null) {
            return null;
        }
        File dir = new File(context.getFilesDir(), "wdut");
        if (!dir.exists() && !dir.mkdirs()) {
            return null;
        }
        return dir.getAbsolutePath();
    }

    public static String getStackTraceString(Throwable throwable) {
        return Log.getStackTraceString(throwable);
    }
}
