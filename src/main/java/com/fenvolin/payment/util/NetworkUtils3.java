/*
 * Checks for an active network through ConnectivityManager. checkNetworkAvailable also shows a
 * toast when there is none.
 */
package com.fenvolin.payment.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.fenvolin.payment.R;

public class NetworkUtils3 {

    public static boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (mConnectivityManager != null) {
                NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
                // Any non-null active NetworkInfo counts as connected; isConnected() is not
                // consulted.
                if (mNetworkInfo != null) {
                    return true;
                }
            }
        }
        return false;
    }
    public static boolean checkNetworkAvailable(Context activity) {
        // With no network, this shows the pay_network_disable string through
        // ToastUtils2.showToastRes and returns false. A null context also returns false, and no
        // toast appears because showToastRes returns early on null.
        if (NetworkUtils3.isNetworkConnected(activity) == false) {
            ToastUtils2.showToastRes(activity, R.string.pay_network_disable);
            return false;
        }
        return true;
    }
}
