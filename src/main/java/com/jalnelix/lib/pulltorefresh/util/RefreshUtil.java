/*
 * Static helpers for a network check, a permission check and a null-or-empty collection check.
 */
package com.jalnelix.lib.pulltorefresh.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Collection;

public class RefreshUtil {

    /**
     * 判断网络连接状态
     */
    public static boolean hasNetWork(Context mcontext) {
        // The permission is checked first because reading the active network without
        // ACCESS_NETWORK_STATE throws SecurityException. A null context also yields false.
        if (mcontext == null || !RefreshUtil.checkPermissions(mcontext, Manifest.permission.ACCESS_NETWORK_STATE)) {
            return false;
        }
        ConnectivityManager connectivity = null;
        if (mcontext != null) {
            connectivity = (ConnectivityManager) mcontext.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo info = connectivity.getActiveNetworkInfo();
                // The result depends only on whether an active network object exists.
                return info != null;
            }
        }
        return false;
    }

    /**
     * 检查是否有权限
     */
    public static boolean checkPermissions(Context context, String permission) {
        // Checks the permission for this context's own package; the context must not be null.
        PackageManager pm = context.getPackageManager();
        if (pm.checkPermission(permission, context.getPackageName()) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    /**
     * 集合空判断
     */
    public static <T extends Collection> boolean checkIfNull(T t) {
        boolean res = false;
        // Null and empty both count as empty, so callers need no separate null check.
        if (t == null || t.isEmpty()) {
            res = true;
        }
        return res;
    }
}
