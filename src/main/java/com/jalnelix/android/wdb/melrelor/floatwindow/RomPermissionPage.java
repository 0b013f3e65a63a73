package com.jalnelix.android.wdb.melrelor.floatwindow;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens a permission page, falling back to the app's details page in the system settings when
 * the device has no such page.
 */
final class RomPermissionPage {

    private RomPermissionPage() {
    }

    static boolean open(Context context, Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException | SecurityException e) {
            Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.parse("package:" + context.getPackageName()));
            if (!(context instanceof Activity)) {
                details.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            try {
                context.startActivity(details);
                return true;
            } catch (ActivityNotFoundException e2) {
                return false;
            }
        }
    }
}
