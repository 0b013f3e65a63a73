package com.jalnelix.android.lib.protocol.upload;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;

import com.jalnelix.android.lib.protocol.thor.ThorDetector;

/**
 * Device state reported with an upload's statistics.
 */
final class DeviceInfo {
    private DeviceInfo() {
    }

    @SuppressWarnings("deprecation")
    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager != null ? manager.getActiveNetworkInfo() : null;
    }

    @SuppressWarnings("deprecation")
    static String getNetworkState(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info == null ? "NONE" : info.getTypeName() + "/" + info.getState();
    }

    @SuppressWarnings("deprecation")
    static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    @SuppressWarnings("deprecation")
    static boolean isNetworkBlocked(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.getDetailedState() == NetworkInfo.DetailedState.BLOCKED;
    }

    static boolean isIdle(Context context) {
        if (context == null) {
            return false;
        }
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager != null && powerManager.isDeviceIdleMode();
    }

    static boolean isParallel(Context context) {
        return ThorDetector.isParallel(context);
    }

    static boolean isHooked(Context context) {
        return ThorDetector.isHook(context);
    }

    static boolean isEmulator(Context context) {
        return ThorDetector.isEmulator(context);
    }

    static boolean isRooted(Context context) {
        return ThorDetector.isRoot(context);
    }
}
