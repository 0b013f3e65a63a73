/*
 * Forwards Android connectivity-change broadcasts to a MonitorListener. Callers build the receiver
 * with create and register it for ConnectivityManager.CONNECTIVITY_ACTION with register. They call
 * unregister on the same Context when done. Both register and unregister do nothing when the
 * Context or the receiver is null.
 */
package com.jalnelix.live.push.func.monitor;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

/**
 * 网络状态的监听
 */

public class NetworkChangeMonitor extends BroadcastReceiver {

    private MonitorListener listener;

    private NetworkChangeMonitor(MonitorListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Unlike ExitLiveMonitor, no action check is made here, so every intent this receiver is
        // registered for goes to the listener, and a null listener drops it.
        if (listener != null) {
            listener.onEvent(context, intent);
        }
    }

    public static NetworkChangeMonitor create(MonitorListener listener) {
        return new NetworkChangeMonitor(listener);
    }

    /**
     * 注册网络变化广播
     */
    public static void register(Context context, NetworkChangeMonitor networkChangeMonitor) {
        if (context != null && networkChangeMonitor != null) {
            IntentFilter networkChangeIntentFilter = new IntentFilter();
            networkChangeIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
            context.registerReceiver(networkChangeMonitor, networkChangeIntentFilter);
        }
    }

    /**
     * 解除注册
     */
    public static void unregister(Context context, NetworkChangeMonitor networkChangeMonitor) {
        if (context != null && networkChangeMonitor != null) {
            context.unregisterReceiver(networkChangeMonitor);
        }
    }
}
