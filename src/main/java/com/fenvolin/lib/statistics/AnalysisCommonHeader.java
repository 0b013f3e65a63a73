package com.fenvolin.lib.statistics;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.fenvolin.lib.analysis.AppStatus;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The device and app values in the header of every analysis report. Ids that need the phone
 * permission are empty without it.
 */
public final class AnalysisCommonHeader {
    /** The version of the report format. */
    private static final String API_VERSION = "1";

    /** Where the device's server id (suid) is asked for; the setting "analysis.suid.url" points it elsewhere. */
    public static final class SuidUrls {
        public static final String SUID_URL = System.getProperty("analysis.suid.url", "http://localhost:8080/suid");

        private SuidUrls() {
        }
    }

    private AnalysisCommonHeader() {
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getAppVersion(Context context) {
        PackageInfo info = context == null ? null : packageInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static String getBuildNum(Context context) {
        PackageInfo info = context == null ? null : packageInfo(context);
        return info == null ? "" : String.valueOf(info.versionCode);
    }

    public static String getAPIV(Context context) {
        return API_VERSION;
    }

    /** The channel named in the manifest's "channel" meta-data; empty without one. */
    public static String getAppChannel(Context context) {
        if (context == null) {
            return "";
        }
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Object channel = info.metaData == null ? null : info.metaData.get("channel");
            return channel == null ? "" : channel.toString();
        } catch (Exception e) {
            return "";
        }
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.heightPixels;
    }

    private static NetworkInfo activeNetwork(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /** "wifi", "mobile" or "none". */
    public static String getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return "none";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }

    /** The mobile network's subtype name (LTE, HSPA...); empty on wifi or offline. */
    public static String getNetSubType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "";
        }
        return info.getSubtypeName() == null ? "" : info.getSubtypeName();
    }

    public static String getAppStatus(Context context) {
        return AppStatus.getInstance().getAppStatus();
    }

    private static boolean hasPhonePermission(Context context) {
        return context != null && context.checkPermission(Manifest.permission.READ_PHONE_STATE,
                android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED;
    }

    private static TelephonyManager telephony(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @SuppressWarnings("deprecation")
    public static String getIMEI(Context context) {
        if (!hasPhonePermission(context) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return "";
        }
        try {
            String id = telephony(context).getDeviceId();
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getIMSI(Context context) {
        if (!hasPhonePermission(context) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return "";
        }
        try {
            String id = telephony(context).getSubscriberId();
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    public static String getICCID(Context context) {
        if (!hasPhonePermission(context) || Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return "";
        }
        try {
            String id = telephony(context).getSimSerialNumber();
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    /** The wifi interface's hardware address as aa:bb:..; empty when the system hides it. */
    public static String getLocalMacAddress(Context context) {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                byte[] mac = nif.getHardwareAddress();
                if (mac == null) {
                    return "";
                }
                StringBuilder builder = new StringBuilder();
                for (byte b : mac) {
                    if (builder.length() > 0) {
                        builder.append(':');
                    }
                    builder.append(String.format("%02x", b));
                }
                return builder.toString();
            }
        } catch (Exception ignored) {
        }
        return "";
    }
}
