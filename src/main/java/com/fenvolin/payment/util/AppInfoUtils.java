/*
 * Small static helpers for app and process facts: a boolean flag kept in the private "wd_payment"
 * preferences file, the current process name, the app version name (cached after the first
 * successful read) and the package name.
 */
package com.fenvolin.payment.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.fenvolin.lib.log.LoggerFactory;
import com.fenvolin.lib.storage.StorageManager;
import com.yl.lib.privacy_proxy.PrivacyProxyCall;

import java.util.List;

public class AppInfoUtils {
    private static final String SP_NAME = "wd_payment";
    private static final String KEY_INITED = "key_inited";

    public static boolean isKeyInited(Context context) {
        return StorageManager.getInstance().getSharedPreferences(
                context, SP_NAME, Context.MODE_PRIVATE)
                .getBoolean(KEY_INITED, false);
    }

    /**
     * commit() writes synchronously, so isKeyInited sees the new value as soon as this returns;
     * the flag reads false until it is first set.
     */
    public static void setKeyInited(Context context, boolean inited) {
        StorageManager.getInstance().getSharedPreferences(
                context, SP_NAME, Context.MODE_PRIVATE)
                .edit()
                .putBoolean(KEY_INITED, inited)
                .commit();
    }

    /**
     * 获取进程号对应的进程名
     *
     * @return 进程名
     */
    public static synchronized String getProcessName(Context context) {
        if (context == null) {
            return "";
        }
        String processName = "";
        // The reflective call targets a static method, so the class object passed to invoke is
        // ignored as a receiver; any failure is only logged and the lookup falls through to the
        // process list.
        try {
            Class<?> ddmHandler = Class.forName("android.ddm.DdmHandleAppName");
            processName = (String) ddmHandler.getDeclaredMethod("getAppName").invoke(ddmHandler);
        } catch (Exception e) {
            LoggerFactory.getDefaultLogger().d("e=" + e + ":" + e.getMessage());
        }
        // Falls back to scanning running processes for the entry whose pid equals this process's
        // pid; if the reflective call returned null and no entry matches, null is returned rather
        // than "".
        if (TextUtils.isEmpty(processName)) {
            int pid = android.os.Process.myPid();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am == null) {
                return "";
            }
            List<ActivityManager.RunningAppProcessInfo> runningApps = PrivacyProxyCall.Proxy.getRunningAppProcesses(am);
            if (runningApps == null) {
                return "";
            }
            for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
                if ((procInfo != null) && (procInfo.pid == pid)) {
                    processName = procInfo.processName;
                    break;
                }
            }
        }
        return processName;
    }

    private static String cachedVersionName;

    public static String getVersionName(Context context) {
        // The cache is only used when non-empty, so a null versionName is read again on the next
        // call.
        if (!TextUtils.isEmpty(cachedVersionName)) {
            return cachedVersionName;
        }

        PackageManager manager = context.getPackageManager();
        try {
            return cachedVersionName = PrivacyProxyCall.Proxy.getPackageInfo(manager, context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "unknown";
        }
    }

    public static String getPackageName(Context context) {
        return context != null ? context.getPackageName() : "unknown";
    }
}
