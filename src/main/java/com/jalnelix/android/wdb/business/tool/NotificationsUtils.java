package com.jalnelix.android.wdb.business.tool;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

import com.fenvolin.qualator.buyer.util.FileUtil;

/** Whether the app may post notifications, and the system page that turns them on. */
public final class NotificationsUtils {
    private NotificationsUtils() {}

    /** Key under which the time of the last "turn notifications on" tip is saved. */
    private static final String KEY_LAST_TIP = "notif_last_tip";

    public static boolean isNotificationEnabled(Context context) {
        if (context == null) {
            return false;
        }
        return NotificationManagerCompat.from(context).areNotificationsEnabled();
    }

    /** When the tip to turn notifications on was last shown; 0 when never. */
    public static long getLastTipTime(Context context) {
        return FileUtil.loadLong(context, KEY_LAST_TIP);
    }

    /** Opens the app's notification settings, or its details page where those can't be opened. */
    public static void toOpenNotification(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        }
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", context.getPackageName(), null));
            details.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(details);
        }
    }
}
