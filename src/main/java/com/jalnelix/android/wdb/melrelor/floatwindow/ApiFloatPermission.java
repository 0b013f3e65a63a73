package com.jalnelix.android.wdb.melrelor.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

/**
 * The platform's overlay permission (API 23 and later): checked with canDrawOverlays and asked
 * for on the system's overlay settings page of this app.
 */
public class ApiFloatPermission extends OverlayPermissionChecker {

    @Override
    public boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    @Override
    public boolean hasPermission(Context context) {
        return isSupported() && canDrawOverlays(context);
    }

    @Override
    public boolean requestPermission(Context context) {
        if (!isSupported()) {
            return false;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName()));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return RomPermissionPage.open(context, intent);
    }
}
