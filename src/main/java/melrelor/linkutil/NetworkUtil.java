package melrelor.linkutil;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state of the link SDK: whether a network is up, and its kind for event reports.
 */
public final class NetworkUtil {

    private NetworkUtil() {
    }

    /**
     * True when the active network is connected; a missing service or permission counts as none.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Exception e) {
            LinkLog.warn("get network state error: " + e.getMessage());
            return false;
        }
    }

    /**
     * "wifi", "mobile", "other" for another connected network, or "none".
     */
    public static String getNetStatus(Context context) {
        if (!isNetworkAvailable(context)) {
            return "none";
        }
        if (LinkUtils.isWifiConnected(context)) {
            return "wifi";
        }
        if (LinkUtils.isMobileConnected(context)) {
            return "mobile";
        }
        return "other";
    }
}
