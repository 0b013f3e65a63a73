package melrelor.device;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Whether this app holds a runtime permission, for the device information it collects.
 */
final class PermissionChecker2 {
    private PermissionChecker2() {
    }

    static boolean isPermissionGranted(Context context, String permission) {
        return context != null
                && context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    static boolean hasPermission(Context context, String permission) {
        return isPermissionGranted(context, permission);
    }
}
