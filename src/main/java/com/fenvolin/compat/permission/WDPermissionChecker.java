/*
 * Permission checks usable without an Activity: checkPermission delegates to WDPermissionCompat
 * and records the last checked array for package code, while checkPermssionBeforeV23 queries
 * PackageManager directly.
 */
package com.fenvolin.compat.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.Arrays;

/***
 * 提供非Activity的权限检测
 */
public class WDPermissionChecker {
    private static String[] sCheckPermissions;

    public static boolean checkPermission(Context context, String... permissions) {
        if (permissions == null) {
            // Null varargs count as granted.
            return true;
        }

        context = WDPermissionUtil.checkNotNull(context);
        // Overwritten on every call with a non-null array, and read back through
        // getCheckPermissions.
        sCheckPermissions = permissions;
        return WDPermissionCompat.hasPermissions(context, Arrays.asList(permissions));
    }


    static String[] getCheckPermissions() {
        return sCheckPermissions;
    }


    /**
     * 仅作用于6.0以前的权限检测
     */
    public static boolean checkPermssionBeforeV23(Context context,String... permissions) {
        context = WDPermissionUtil.checkNotNull(context);
        permissions = WDPermissionUtil.checkNotNull(permissions);
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        for (int i = 0; i < permissions.length; i++) {
            // Null entries are skipped and an empty array returns true; the first entry that isn't
            // granted returns false.
            if (permissions[i] != null && pm.checkPermission(permissions[i], packageName) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
