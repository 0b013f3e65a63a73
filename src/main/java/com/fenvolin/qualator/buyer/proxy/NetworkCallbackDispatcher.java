/*
 * Multiplexes default-network events. init registers one system default-network callback that
 * replays each event to every listener in the shared callbacks list. The register and unregister
 * methods use the initialized flag to decide whether a listener joins that list or goes to the
 * ConnectivityManager itself. Dispatch reads the list at the time of each event, so listeners
 * added before or after init both receive later events.
 */
package com.fenvolin.qualator.buyer.proxy;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class NetworkCallbackDispatcher {
    /**
     * CopyOnWriteArrayList lets listeners be added or removed during dispatch: each loop walks a
     * snapshot taken when it starts, so a listener removed mid-dispatch still gets that event.
     * Duplicates are allowed and receive each event once per entry.
     */
    public static List<ConnectivityManager.NetworkCallback> callbacks = new CopyOnWriteArrayList<>();

    /**
     * While false, register and unregister edit the list (unregister goes to the system only for a
     * listener not in it). When true, they go straight to the ConnectivityManager.
     */
    public static boolean initialized = false;

    /**
     * Registers the fan-out callback on the context's connectivity service, and it neither reads
     * nor sets initialized. Below API 24 nothing is registered, so listeners in the list get no
     * events. A second call registers a second fan-out, and every listener then sees each event
     * twice.
     */
    public static void init(Context context) {
        logDebug("initConnectivityManager");
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                connectivityManager.registerDefaultNetworkCallback(new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(Network network) {
                        // The super calls are the platform's empty defaults; the work is the loop
                        // over the list.
                        super.onAvailable(network);
                        logDebug("分发 onAvailable " + callbacks.size());
                        for (ConnectivityManager.NetworkCallback callback : callbacks) {
                            callback.onAvailable(network);
                        }
                    }

                    @Override
                    public void onLosing(Network network, int maxMsToLive) {
                        super.onLosing(network, maxMsToLive);
                        logDebug("分发 onLosing " + callbacks.size());
                        for (ConnectivityManager.NetworkCallback callback : callbacks) {
                            callback.onLosing(network, maxMsToLive);
                        }
                    }

                    @Override
                    public void onLost(Network network) {
                        super.onLost(network);
                        logDebug("分发 onLost " + callbacks.size());
                        for (ConnectivityManager.NetworkCallback callback : callbacks) {
                            callback.onLost(network);
                        }
                    }

                    @Override
                    public void onUnavailable() {
                        super.onUnavailable();
                        logDebug("分发 onUnavailable " + callbacks.size());
                        for (ConnectivityManager.NetworkCallback callback : callbacks) {
                            // onUnavailable exists on NetworkCallback from API 26, so below that
                            // this event is dropped for every listener.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                callback.onUnavailable();
                            }
                        }
                    }

                    @Override
                    public void onCapabilitiesChanged(Network network,
                                                      NetworkCapabilities networkCapabilities) {
                        super.onCapabilitiesChanged(network, networkCapabilities);
                        logDebug("分发 onCapabilitiesChanged " + callbacks.size());
                        for (ConnectivityManager.NetworkCallback callback : callbacks) {
                            callback.onCapabilitiesChanged(network, networkCapabilities);
                        }
                    }

                    @Override
                    public void onLinkPropertiesChanged(Network network, LinkProperties linkProperties) {
                        super.onLinkPropertiesChanged(network, linkProperties);
                        logDebug("分发 onLinkPropertiesChanged " + callbacks.size());
                        for (ConnectivityManager.NetworkCallback callback : callbacks) {
                            callback.onLinkPropertiesChanged(network, linkProperties);
                        }
                    }

                    @Override
                    public void onBlockedStatusChanged(Network network, boolean blocked) {
                        super.onBlockedStatusChanged(network, blocked);
                        logDebug("分发 onBlockedStatusChanged " + callbacks.size());
                        for (ConnectivityManager.NetworkCallback callback : callbacks) {
                            // onBlockedStatusChanged exists from API 29; below that listeners are
                            // not told.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                callback.onBlockedStatusChanged(network, blocked);
                            }
                        }
                    }
                });
            } catch (Exception e) {
                // A registration failure, for example a SecurityException when the network-state
                // permission is missing, is only logged and leaves the list with no source of
                // events.
                logDebug("异常：" + e.toString());
                e.printStackTrace();
            }
        }
    }

    public static void registerDefaultNetworkCallback(ConnectivityManager connectivityManager,
                                                      ConnectivityManager.NetworkCallback callback) {
        logDebug("registerDefaultNetworkCallback：" + callback);
        // Once initialized, the listener goes to the system and the list is untouched; below API
        // 24 this path drops the registration without error.
        if (initialized) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                    connectivityManager.registerDefaultNetworkCallback(callback);
                } catch (Exception e) {
                    logDebug("异常：" + e.toString());
                    e.printStackTrace();
                }
            }
        } else {
            // There is no check for an existing entry, so adding the same listener twice makes it
            // receive each event twice.
            callbacks.add(callback);
        }
    }

    public static void registerDefaultNetworkCallback(ConnectivityManager connectivityManager,
                                                      ConnectivityManager.NetworkCallback callback, Handler handler) {
        logDebug("registerDefaultNetworkCallback：" + callback);
        if (initialized) {
            // The Handler overload needs API 26; below that an initialized registration is
            // dropped.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                try {
                    connectivityManager.registerDefaultNetworkCallback(callback, handler);
                } catch (Exception e) {
                    logDebug("异常：" + e.toString());
                    e.printStackTrace();
                }
            }
        } else {
            // The handler is discarded here, and the listener is called on whatever thread
            // delivers events to the fan-out callback from init.
            callbacks.add(callback);
        }
    }


    public static void unregisterNetworkCallback(ConnectivityManager connectivityManager,
                                                 ConnectivityManager.NetworkCallback callback) {
        logDebug("unregisterNetworkCallback");
        // The list is not consulted here, so a listener added to it before the flag turned true
        // stays in it and keeps receiving events.
        if (initialized) {
            try {
                connectivityManager.unregisterNetworkCallback(callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (!callbacks.remove(callback)) {
            // Not in the list (remove drops only the first match, so a listener added twice stays
            // in it): it was registered with the system directly (BuyerProxy.registerNetworkCallback,
            // LinkHelper's requestNetwork below API 24), so it is unregistered there.
            try {
                connectivityManager.unregisterNetworkCallback(callback);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every dispatcher log goes out at debug level under the VdConnectivityManager tag.
     */
    private static void logDebug(String log) {
        Log.d("VdConnectivityManager", log);
    }

}
