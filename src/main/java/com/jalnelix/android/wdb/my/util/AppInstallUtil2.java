package com.jalnelix.android.wdb.my.util;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether the seller's shop app (package com.fenvolin.weishop) is installed; the My page changes
 * its chat and open-shop entries by it.
 */
public final class AppInstallUtil2 {
    public static final String SHOP_APP_PACKAGE = "com.fenvolin.weishop";

    private AppInstallUtil2() {
    }

    public static boolean isShopAppInstalled(Context context) {
        return isInstalled(context, SHOP_APP_PACKAGE);
    }

    public static boolean isQualatorShopInstalled(Context context) {
        return isInstalled(context, SHOP_APP_PACKAGE);
    }

    private static boolean isInstalled(Context context, String packageName) {
        if (context == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
