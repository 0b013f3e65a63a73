package com.jalnelix.android.wdb.melrelor.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * The floating-window permission on MIUI before API 23: read from the app-ops "system alert
 * window" entry and asked for on the ROM's permission editor of this app.
 */
public class MiuiFloatPermission extends OverlayPermissionChecker {

    @Override
    public boolean isSupported() {
        return RomChecker.isMiui();
    }

    @Override
    public boolean hasPermission(Context context) {
        return checkOverlayOp(context);
    }

    @Override
    public boolean requestPermission(Context context) {
        Intent intent = new Intent("miui.intent.action.APP_PERM_EDITOR");
        intent.putExtra("extra_pkgname", context.getPackageName());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return RomPermissionPage.open(context, intent);
    }
}
