/*
 * Android helpers for the network layer: post work to the main thread through one shared Handler,
 * sort the active network into the WIFI, 2G, 3G, 4G, mobile and unknown codes, turn a code into a
 * label, read SIM ICCIDs, and hand out the shared "kdnet" logger. A usual path is getNetworkInfo,
 * then getNetworkType, then getNetwrokTypeStr.
 */
package com.fenvolin.net.request;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;

import java.util.List;

class SystemUtil {
    /**
     * wifi网络 
     */
    public static final int                NETWORKTYPE_WIFI     = 0;

    /**
     * 2g网络 
     */
    public static final int                NETWORKTYPE_2G       = 1;
    
    /**
     * 3g网络 
     */
    public static final int                NETWORKTYPE_3G       = 2;
    /**
     * 4g网络 
     */
    public static final int                NETWORKTYPE_4G       = 3;
    
    /**
     * 未知网络 
     */
    public static final int                NETWORKTYPE_UNKNOWN  = 4;

    /**
     * 普通的移动网络 
     */
    public static final int                NETWORKTYPE_MOBILE   = 5;

    /**
     * Common的kid 
     */
    public static final String             COMMON_KID           = "3.0.1";

    private static final Logger            logger               = LoggerFactory
                                                                        .getLogger("kdnet");
    /**
     * Bound to the main looper when the class loads, so actions posted from any thread run on the
     * UI thread.
     */
    private static Handler                 handler              = new Handler(
                                                                        Looper.getMainLooper());

    /**
     * 在ui线程中执行
     * @param action
     * @param delayMills
     */
    public static void runInUIThread(Runnable action, long delayMills) {
        handler.postDelayed(action, delayMills);
    }

    public static void runInUIThread(Runnable action) {
        // A zero delay still queues the action; even on the main thread it runs after the current
        // message finishes.
        runInUIThread(action, 0);
    }

    /**
     * Codes outside 0 to 5 match no case and keep "UNKNOWN"; 5 gives lowercase "mobile", the
     * others are uppercase.
     */
    public static String getNetwrokTypeStr(int networkType) {
        String netWorkStr = "UNKNOWN";

        switch (networkType) {
            case NETWORKTYPE_3G:
                netWorkStr = "3G";
                break;
            case NETWORKTYPE_4G:
                netWorkStr = "4G";
                break;
            case NETWORKTYPE_2G:
                netWorkStr = "2G";
                break;
            case NETWORKTYPE_WIFI:
                netWorkStr = "WIFI";
                break;
            case NETWORKTYPE_MOBILE:
                netWorkStr = "mobile";
                break;
            case NETWORKTYPE_UNKNOWN:
                netWorkStr = "UNKNOWN";
                break;
        }
        return netWorkStr;
    }

    public static int getNetworkType(Context context, NetworkInfo networkInfo) {
        // This starting value is replaced on every branch below.
        int networkType = 1;
        // A null context or null info gives NETWORKTYPE_UNKNOWN (4).
        if (networkInfo == null || context == null) {
            networkType = NETWORKTYPE_UNKNOWN;
        } else {
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                networkType = NETWORKTYPE_WIFI;
            } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                int subNetType = networkInfo.getSubtype();
                // Example: LTE gives 3 (4G), HSPA gives 2 (3G), EDGE gives 1 (2G); any subtype not
                // listed falls to NETWORKTYPE_MOBILE (5).
                switch (subNetType) {
                    case TelephonyManager.NETWORK_TYPE_LTE: // 4G
                        networkType = NETWORKTYPE_4G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_HSDPA: // 3G
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        networkType = NETWORKTYPE_3G;
                        break;
                    case TelephonyManager.NETWORK_TYPE_GPRS: // 2G
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                        networkType = NETWORKTYPE_2G;
                        break;
                    default:
                        networkType = NETWORKTYPE_MOBILE;
                        break;
                }
                // Logs the raw subtype number, not the mapped code.
                logger.d("network type：" + subNetType);
            } else {
                // Only wifi and mobile types are sorted; any other connection type counts as
                // unknown.
                networkType = NETWORKTYPE_UNKNOWN;
            }
        }
        return networkType;
    }

    /**
     * context must be non-null; the result is null when no network is active.
     */
    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivityManager.getActiveNetworkInfo();
    }

    public static String getICCID(Context context) {
        if (context == null) return "";
        StringBuilder idsBuilder = new StringBuilder();
        try {
            // From API 22 every active subscription's ICCID is collected, joined by commas; older
            // systems read the single SIM serial number.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                SubscriptionManager subscriptionManager = SubscriptionManager.from(context);
                List<SubscriptionInfo> subscriptionInfoList = subscriptionManager.getActiveSubscriptionInfoList();
                if (subscriptionInfoList != null) {
                    for (SubscriptionInfo info : subscriptionInfoList) {
                        idsBuilder.append(info.getIccId()).append(",");
                    }
                    // Removes the comma after the last id, e.g. "A,B," becomes "A,B".
                    idsBuilder.deleteCharAt(idsBuilder.length() - 1);
                }
            } else {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                idsBuilder.append(tm.getSimSerialNumber());
            }
        } catch (Exception e) {
            // Any exception is logged and the ids appended before it are returned, so the result
            // may be empty but is never null.
            logger.e("getICCID error", e);
        }
        return idsBuilder.toString();
    }

    static Logger getDefaultLogger() {
        return logger;
    }
}
