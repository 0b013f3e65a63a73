/*
 * Singleton that tracks the network type and passes changes on to observers. A broadcast receiver
 * is registered with the context given when the first observer is added, and unregistered through
 * the context given when the last one is removed. On CONNECTIVITY_ACTION the receiver calls
 * notifyChange, which maps the current NetworkTypeName string to a NetStatus for each observer.
 * The static isWifi and isFlow methods query the current type without needing any observer.
 */
package com.jalnelix.android.wdb.business.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.fenvolin.Globals;
import com.fenvolin.util.NetworkTypeName;

import java.util.ArrayList;
import java.util.List;

public class NetWorkChangeUtil {

    private NetWorkChangeUtil() {
        observers = new ArrayList<>();
    }

    private static volatile NetWorkChangeUtil instance;

    /**
     * Double-checked locking; the volatile field makes a fully built instance visible to other
     * threads.
     */
    public static NetWorkChangeUtil getInstance() {
        if (instance != null) {
            return instance;
        }
        synchronized (NetWorkChangeUtil.class) {
            if (instance == null) {
                instance = new NetWorkChangeUtil();
            }
        }

        return instance;
    }

    private List<NetWorkChangeObserver> observers;

    /**
     * True only when NetworkTypeName.get returns exactly "wifi". That same string maps to
     * TYPE_WIFI.
     */
    public static boolean isWifi() {
        String net = NetworkTypeName.get(Globals.getApplication());
        return TextUtils.isEmpty(net) ? false : TextUtils.equals("wifi", net);
    }

    /** Whether the phone is online over mobile data, where video costs the user traffic. */
    public static boolean isFlow() {
        // An empty or unrecognised type maps to UN_KNOW, which counts as not being on mobile data.
        return NetStatus.isFlow(NetStatus.map(NetworkTypeName.get(Globals.getApplication())));
    }

    public void addObserver(@NonNull NetWorkChangeObserver observer, Context context) {
        // Duplicate observers are ignored and do not register a second time.
        if (!observers.contains(observer)) {
            // The receiver is registered only on the change from empty to non-empty, so there is
            // one registration for all observers.
            if (observers.isEmpty()) {
                if (netChangeBroadCastReceiver == null) {
                    netChangeBroadCastReceiver = new NetChangeBroadCastReceiver();
                }
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
                // These two extra actions are in the filter, but onReceive acts only on
                // CONNECTIVITY_ACTION.
                intentFilter.addAction("android.net.wifi.WIFI_STATE_CHANGE");
                intentFilter.addAction("android.net.conn.STATE_CHANGE");

                context.registerReceiver(netChangeBroadCastReceiver, intentFilter);
            }

            observers.add(observer);
        }
    }

    public void removeObserver(@NonNull NetWorkChangeObserver observer, Context context) {
        // Only the removal of the last observer added unregisters: a view that never added one
        // (or a second removal) would unregister a receiver that is not registered, which throws.
        // The receiver object is kept for reuse by the next first observer.
        if (observers.remove(observer) && observers.isEmpty()) {
            if (netChangeBroadCastReceiver != null) {
                context.unregisterReceiver(netChangeBroadCastReceiver);
            }
        }
    }

    public void notifyChange() {
        if (!observers.isEmpty()) {
            for (NetWorkChangeObserver observer : observers) {
                // The network type is read again for each observer, not once per change.
                String net = NetworkTypeName.get(Globals.getApplication());
                NetStatus status = NetStatus.map(net);
                observer.observe(status);
            }
        }
    }

    public class NetChangeBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                NetWorkChangeUtil.getInstance().notifyChange();
            }

        }
    }

    /**
     * Created lazily on the first registration and kept after unregistering, for reuse.
     */
    private NetChangeBroadCastReceiver netChangeBroadCastReceiver;

    public interface NetWorkChangeObserver {

        void observe(NetStatus status);
    }

    public enum NetStatus {

        TYPE_WIFI,

        TYPE_4G,

        TYPE_3G,

        TYPE_2G,

        UN_KNOW;

        /** 2G, 3G and 4G are mobile data. */
        public static boolean isFlow(NetStatus status) {
            // WIFI and UN_KNOW are not mobile data, and a null status also returns false.
            return status == TYPE_2G || status == TYPE_3G || status == TYPE_4G;
        }

        /**
         * Case-sensitive exact match: "wifi" gives TYPE_WIFI, while "WIFI", "4g" or "5G" give
         * UN_KNOW.
         */
        static NetStatus map(String type) {
            if (TextUtils.isEmpty(type)) {
                return UN_KNOW;
            }
            if ("wifi".equals(type)) {
                return TYPE_WIFI;
            } else if ("2G".equals(type)) {
                return TYPE_2G;
            } else if ("3G".equals(type)) {
                return TYPE_3G;
            } else if ("4G".equals(type)) {
                return TYPE_4G;
            }

            return UN_KNOW;
        }
    }
}
