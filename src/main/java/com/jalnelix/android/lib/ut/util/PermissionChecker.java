package com.jalnelix.android.lib.ut.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.jalnelix.android.lib.ut.WDUT;

/**
 * Whether the user allowed the tracking that needs the phone-state permission. With a configured
 * key ({@link WDUT#getPermissionsKey()}) the answer kept under it decides: none or the refused
 * value means no, the granted value yes; any other value, and no key at all, leave it to the
 * system's permission state.
 */
public class PermissionChecker {

    public static boolean isPermitted(Context context) {
        if (context == null) {
            return false;
        }
        String key = WDUT.getPermissionsKey();
        if (!TextUtils.isEmpty(key)) {
            String state = UTPreferences.read(context, key);
            if (TextUtils.isEmpty(state)) {
                return false;
            }
            if (state.equals(WDUT.getRefuseState())) {
                return false;
            }
            if (state.equals(WDUT.getGrantedState())) {
                return true;
            }
        }
        return context.checkPermission(Manifest.permission.READ_PHONE_STATE, android.os.Process.myPid(),
                android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }
}
