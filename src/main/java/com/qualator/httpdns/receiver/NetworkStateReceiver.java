/*
 * Clears and refreshes the HTTPDNS cache when connectivity broadcasts show a real network change.
 * The first broadcast only records a network snapshot string in a static field. Later broadcasts
 * update NetworkStatus and compare its new snapshot with the stored one. When they differ and a
 * network is connected, the receiver stores the new snapshot and runs refreshDnsCache through the
 * CoreDNS singleton. Any exception during handling is caught and printed, so a broadcast never
 * crashes the app.
 */
package com.qualator.httpdns.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.qualator.httpdns.cache.DnsCache;
import com.qualator.httpdns.core.CoreDNS;
import com.qualator.httpdns.network.NetworkStatus;
import com.qualator.httpdns.util.DnsLog;

public class NetworkStateReceiver extends BroadcastReceiver {

    /**
     * The field is static, so the last seen snapshot survives across broadcasts and receiver
     * instances for the life of the process. It is null again after a process restart.
     */
    private static String cachedSnapshot = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (context != null) {
                String action = intent.getAction();
                if (TextUtils.equals(action, android.net.ConnectivityManager.CONNECTIVITY_ACTION)) {
                    // The first broadcast reads the snapshot without calling update() first, and
                    // it never refreshes DNS.
                    if (cachedSnapshot == null) {
                        // first time
                        cachedSnapshot = NetworkStatus.getInstance(context).getSnapshot();
                        DnsLog.log("[NetworkStateReceiver]=>onReceive()=>current sp and network => " + cachedSnapshot);
                    } else {
                        NetworkStatus.getInstance(context).update();
                        String nowSnapshot = NetworkStatus.getInstance(context).getSnapshot();
                        //网络状态发生了变化
                        if (nowSnapshot != null) {
                            if (!nowSnapshot.equals(cachedSnapshot)) {
                                // If the snapshot changed while no network is connected, the old
                                // snapshot is kept. The next connected broadcast therefore still
                                // sees a difference and refreshes.
                                if (isNetworkConnected(context)) {
                                    //网络连接可用
                                    DnsLog.log("[NetworkStateReceiver]=>onReceive()=>sp or network changed ,now clean all cache and refresh cache => " + cachedSnapshot);
                                    cachedSnapshot = nowSnapshot;
                                    refreshDnsCache();
                                }
                            }
                        }
                    }


                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 判断网络可用状态
     */
    public boolean isNetworkConnected(Context context) {
        // 获取ConnectivityManager对象对应的NetworkInfo对象
        try {
            ConnectivityManager connMgr= (ConnectivityManager)
                    context.getSystemService(context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when there is no active network, which is treated
            // as disconnected.
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                // 当前网络是连接的
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 刷新DNS缓存，从HTTPDNS服务获取新的缓存
     */
    public void refreshDnsCache() {
        // The cache is cleared before refresh, so entries resolved on the previous network are
        // dropped and the refreshed results are not wiped afterwards.
        CoreDNS.getInstance().reset();
        DnsCache cache = CoreDNS.getInstance().getCache();
        if (cache != null) {
            cache.clear();
        }
        CoreDNS.getInstance().refresh();
    }
}
