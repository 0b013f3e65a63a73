/*
 * Reacts to connectivity broadcasts by comparing a key read from NetworkManager with the key seen
 * last time, and drops the resolver's cached results when it differs. The first broadcast only
 * records the key. Later broadcasts re-run NetworkManager.init() before reading the key. On a
 * change, a connected device has both caches cleared and then CoreDNS.preLoadAll() called, while a
 * disconnected one only has the caches cleared. The last key is static, so every receiver instance
 * in the process shares it.
 */
package com.qualator.httpdns.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.qualator.httpdns.cache.IDnsCache;
import com.qualator.httpdns.util.HttpDnsLog;

import melrelor.network.NetworkManager;

class NetworkStateReceiver extends BroadcastReceiver {

    private static String lastNetworkState = null;

    @Override
    public void onReceive(Context context, Intent intent) {

        if (context == null) {
            return;
        }

        try {

            if (TextUtils.equals(intent.getAction(), ConnectivityManager.CONNECTIVITY_ACTION)) {

                // The first broadcast after the process starts only sets the baseline, so it never
                // clears or reloads anything.
                if (lastNetworkState == null) {
                    lastNetworkState = NetworkManager.getInstance(context).getSpKey();
                    HttpDnsLog.log("[NetworkStateReceiver]=>onReceive()=>current sp and network => "+lastNetworkState);
                    return;
                }

                // init() runs before getSpKey() so that the key reflects the new network. A null
                // key leaves lastNetworkState as it was and triggers nothing.
                NetworkManager.getInstance(context).init();
                String curNetworkState = NetworkManager.getInstance(context).getSpKey();

                //前后两次状态不一致的情况 : 异网 / 同卡不同网
                if (curNetworkState != null && !curNetworkState.equals(lastNetworkState)) {

                    lastNetworkState = curNetworkState;

                    //当前网络可用,重新加载所有缓存的域名
                    if (isNetworkConnected(context)) {

                        HttpDnsLog.log("[NetworkStateReceiver]=>onReceive()=>sp or network changed ,now clean all cache and refresh cache => "+lastNetworkState);
                        refreshAllCache();

                    } else {

                        //当前网络不可用,清空之前的缓存
                        HttpDnsLog.log("[NetworkStateReceiver]=>onReceive()=>sp or network changed ,now clean all cache => "+lastNetworkState);
                        clearCache();
                    }
                }

            }

        } catch (Exception e) {

            // Any exception during the check is only printed, so one failing broadcast does not
            // crash the receiver.
            e.printStackTrace();
        }

    }

    public boolean isNetworkConnected(Context context) {

        boolean ret = false;

        try {

            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return false;
            }
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                ret = true;
            }
        } catch (Exception e) {

            e.printStackTrace();
        }

        return ret;
    }

    public void refreshAllCache () {

        CoreDNS.getInstance().clearServerCache();
        IDnsCache cache  = CoreDNS.getInstance().getCache();
        if (cache != null) {
            cache.clear();
        }

        CoreDNS.getInstance().preLoadAll();
    }

    public void clearCache() {

        CoreDNS.getInstance().clearServerCache();
        IDnsCache cache  = CoreDNS.getInstance().getCache();
        if (cache != null) {
            cache.clear();
        }
    }

}
