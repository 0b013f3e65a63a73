package com.fenvolin.lib.statistics;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.List;

/**
 * Small helpers of the statistics library: process and device names, permission checks and the
 * files it keeps its identity in.
 */
public final class AnalysisUtil {

    /**
     * Debug mode: the debug suid (KDEntity.suid_debug) is used and requested instead of the
     * release one.
     */
    public static volatile boolean debug = false;

    private AnalysisUtil() {
    }

    /** The name of the current process, e.g. "com.app:push"; null when it cannot be found. */
    public static String getProcessName(Context context) {
        int pid = Process.myPid();
        if (context != null) {
            try {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
                if (processes != null) {
                    for (ActivityManager.RunningAppProcessInfo info : processes) {
                        if (info.pid == pid) {
                            return info.processName;
                        }
                    }
                }
            } catch (Exception ignored) {
            }
        }
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/" + pid + "/cmdline")));
            String line = reader.readLine();
            return line == null ? null : line.trim().replace("\u0000", "");
        } catch (Exception e) {
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /** Maker and model, e.g. "Xiaomi MI 8"; the model alone when it already starts with the maker. */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        String model = Build.MODEL == null ? "" : Build.MODEL;
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return model;
        }
        return (manufacturer + " " + model).trim();
    }

    /** Whether the app holds the permission; false without a context. */
    public static boolean hasPermission(Context context, String permission) {
        if (context == null || TextUtils.isEmpty(permission)) {
            return false;
        }
        try {
            return context.checkPermission(permission, Process.myPid(), Process.myUid())
                    == PackageManager.PERMISSION_GRANTED;
        } catch (Exception e) {
            return false;
        }
    }

    /** Writes text to the file, making its folders; false for a null path or on failure. */
    public static boolean writeFile(String path, String content, boolean append) {
        return AppContextHolder.writeFile(path, content, append);
    }

    /** The file's text, or null for a null path or a missing file. */
    public static String readFile(String path) {
        return AppContextHolder.readFileContent(path);
    }

    /** The folder the library keeps its files in, or null when there is none. */
    public static String getStorageDir(Context context) {
        return context == null ? null : AppContextHolder.getStoragePath(context);
    }
}
