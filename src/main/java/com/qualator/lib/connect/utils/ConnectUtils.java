package com.qualator.lib.connect.utils;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;
import android.os.Process;

import com.fenvolin.lib.log.Logger;
import com.qualator.lib.connect.ipc.ConnectService;

import java.util.List;

/**
 * Helpers of the long connection: its logger, its settings, its service and process, and the
 * device state it reacts to.
 */
public final class ConnectUtils {
    private static final String PREFS_NAME = "qualator_connect";
    private static final Logger LOGGER = Logger.getLogger("kd-connect");
    private static volatile PreferenceEntry preferenceEntry;

    private ConnectUtils() {
    }

    public static Logger getDefaultLogger() {
        return LOGGER;
    }

    public static Logger getLogger() {
        return LOGGER;
    }

    public static PreferenceEntry getPreferenceEntry(Context context) {
        if (preferenceEntry == null) {
            synchronized (ConnectUtils.class) {
                if (preferenceEntry == null) {
                    preferenceEntry = new PreferenceEntry(context.getApplicationContext()
                            .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE));
                }
            }
        }
        return preferenceEntry;
    }

    public static void startService(Context context, Intent intent) {
        try {
            context.startService(intent);
        } catch (Exception e) {
            LOGGER.w("start service failed", e);
        }
    }

    @SuppressWarnings("deprecation")
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            if (info.service != null && className.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * True while the screen is on and the device is in use.
     */
    public static boolean isDeviceInteractive(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager != null && powerManager.isInteractive();
    }

    public static String getHeartBeatBroadcastAction(Context context) {
        return "com.qualator.lib.connect.heartbeat." + context.getPackageName();
    }

    public static String getCurProcessName(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager != null && manager.getRunningAppProcesses() != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return context.getPackageName();
    }

    /**
     * The process the connection service is declared to run in (the app's own when it names
     * none).
     */
    public static String getConnectProcessName(Context context) {
        try {
            ServiceInfo info = context.getPackageManager().getServiceInfo(
                    new ComponentName(context, ConnectService.class), 0);
            if (info != null && info.processName != null) {
                return info.processName;
            }
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        return context.getPackageName();
    }

    @SuppressWarnings("deprecation")
    public static boolean isMobileConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager != null ? manager.getActiveNetworkInfo() : null;
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * The connection's own settings (server addresses, debug switch, times).
     */
    public static final class PreferenceEntry {
        private final SharedPreferences preferences;

        PreferenceEntry(SharedPreferences preferences) {
            this.preferences = preferences;
        }

        public String getString(String key) {
            return preferences.getString(key, null);
        }

        public String getString(String key, String defValue) {
            return preferences.getString(key, defValue);
        }

        public void putString(String key, String value) {
            preferences.edit().putString(key, value).apply();
        }

        public long getLong(String key) {
            return preferences.getLong(key, 0L);
        }

        public void putLong(String key, long value) {
            preferences.edit().putLong(key, value).apply();
        }

        public int getInt(String key, int defValue) {
            return preferences.getInt(key, defValue);
        }

        public void putInt(String key, int value) {
            preferences.edit().putInt(key, value).apply();
        }

        public boolean getBoolean(String key, boolean defValue) {
            return preferences.getBoolean(key, defValue);
        }

        public void putBoolean(String key, boolean value) {
            preferences.edit().putBoolean(key, value).apply();
        }
    }
}
