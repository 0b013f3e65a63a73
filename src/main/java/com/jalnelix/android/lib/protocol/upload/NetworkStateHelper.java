/*
 * Reports on the device's active network through Android's ConnectivityManager: whether it is
 * connected, whether it is Wi-Fi or mobile, which mobile generation it is, and a single code from
 * the NET_ constants. Every query starts from the active NetworkInfo, fetched either by
 * getNetworkInfo or, in getNetworkType, directly. Errors, including thrown ones, become false or a
 * NET_ code instead of propagating. The helper keeps no per-call state, so the single instance
 * from getInstance can be shared.
 */
package com.jalnelix.android.lib.protocol.upload;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

class NetworkStateHelper {

    /**
     * These are the codes getNetworkType returns. NET_NONE means no usable connection, NET_OTHER
     * covers a connected but unclassified network or a missing connectivity service, and 2G to 5G
     * follow the mobile subtype mapping.
     */
    public static final short NET_NONE = -1;
    public static final short NET_OTHER = 0;
    public static final short NET_WIFI = 1;
    public static final short NET_2G = 2;
    public static final short NET_3G = 3;
    public static final short NET_4G = 4;
    public static final short NET_5G = 5;

    private NetworkStateHelper() {
    }

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built object to other
     * threads.
     */
    private volatile static NetworkStateHelper instance = null;

    public static NetworkStateHelper getInstance() {
        if (instance == null) {
            synchronized (NetworkStateHelper.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // creating an instance.
                if (instance == null) {
                    instance = new NetworkStateHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Returns null for a null context, a missing connectivity service, no active network, or any
     * thrown error, so every caller has to handle null.
     */
    public NetworkInfo getNetworkInfo(Context context) {
        if (context == null) {
            return null;
        }
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return null;
            }
            return connectivityManager.getActiveNetworkInfo();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Is network connected
     *
     * @param context : context
     * @return is connected
     */
    public boolean isConnected(Context context) {
        if (context == null) {
            return false;
        }
        try {
            NetworkInfo networkInfo = getNetworkInfo(context);
            // A null info and a network that is not yet connected both give false; a network that
            // is still connecting only counts in isConnectedOrConnecting.
            return networkInfo != null && networkInfo.isConnected();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Is network connected or connecting
     *
     * @param context : context
     * @return is connected or connecting
     */
    public boolean isConnectedOrConnecting(Context context) {
        if (context == null) {
            return false;
        }
        try {
            NetworkInfo networkInfo = getNetworkInfo(context);
            return networkInfo != null && networkInfo.isConnectedOrConnecting();
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * is wifi connected
     *
     * @param context : context
     * @return is wifi connected
     */
    public boolean isWifiConnected(Context context) {
        if (context == null) {
            return false;
        }
        try {
            NetworkInfo networkInfo = getNetworkInfo(context);
            // This is also true while Wi-Fi is still connecting, because the check is
            // isConnectedOrConnecting. With no active network that call returns false first, so
            // getType is never reached on null.
            return isConnectedOrConnecting(context) && networkInfo.getType() == ConnectivityManager.TYPE_WIFI;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * is mobile connected
     *
     * @param context : context
     * @return is mobile connected
     */
    public boolean isMobileConnected(Context context) {
        if (context == null) {
            return false;
        }
        try {
            NetworkInfo networkInfo = getNetworkInfo(context);
            // Same rule as isWifiConnected, applied to the mobile type.
            return isConnectedOrConnecting(context) && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * is 2G Network
     * <p>
     * <pre>
     * TelephonyManager.NETWORK_TYPE_CDMA        网络类型为CDMA
     * TelephonyManager.NETWORK_TYPE_EDGE        网络类型为EDGE
     * TelephonyManager.NETWORK_TYPE_GPRS        网络类型为GPRS
     * TelephonyManager.NETWORK_TYPE_1xRTT       网络类型为1xRTT
     * TelephonyManager.NETWORK_TYPE_IDEN        网络类型为IDEN
     * TelephonyManager.NETWORK_TYPE_GSM         网络类型为GSM
     * </pre>
     *
     * @param context : context
     * @return is 2G Network
     */
    public boolean is2GNetwork(Context context) {
        if (context == null) {
            return false;
        }
        try {
            // Only type and subtype are checked here, not connection state. A null info ends in
            // the catch block, so the result is false.
            NetworkInfo networkInfo = getNetworkInfo(context);
            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                int subType = networkInfo.getSubtype();
                if (subType == TelephonyManager.NETWORK_TYPE_GPRS || subType == TelephonyManager.NETWORK_TYPE_CDMA ||
                        subType == TelephonyManager.NETWORK_TYPE_EDGE || subType == TelephonyManager.NETWORK_TYPE_IDEN
                        || subType == TelephonyManager.NETWORK_TYPE_GSM || subType == TelephonyManager.NETWORK_TYPE_1xRTT) {
                    return true;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * is 3G Network
     * <p>
     * <pre>
     * TelephonyManager.NETWORK_TYPE_EVDO_0      网络类型为EVDO0
     * TelephonyManager.NETWORK_TYPE_EVDO_A      网络类型为EVDOA
     * TelephonyManager.NETWORK_TYPE_HSDPA       网络类型为HSDPA
     * TelephonyManager.NETWORK_TYPE_HSPA        网络类型为HSPA
     * TelephonyManager.NETWORK_TYPE_HSUPA       网络类型为HSUPA
     * TelephonyManager.NETWORK_TYPE_UMTS        网络类型为UMTS
     * TelephonyManager.NETWORK_TYPE_EHRPD       网络类型为EHRPD
     * TelephonyManager.NETWORK_TYPE_EVDO_B      网络类型为EVDOB
     * TelephonyManager.NETWORK_TYPE_HSPAP       网络类型为HSPAP
     * TelephonyManager.NETWORK_TYPE_TD_SCDMA    网络类型为TD_SCDMA
     * </pre>
     *
     * @param context : context
     * @return is 3G Network
     */
    public boolean is3GNetwork(Context context) {
        if (context == null) {
            return false;
        }
        try {
            NetworkInfo networkInfo = getNetworkInfo(context);
            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                int subType = networkInfo.getSubtype();
                // The subtype name covers codes not in the list: a name of TD-SCDMA, WCDMA or
                // CDMA2000, in any letter case, also counts as 3G.
                String subTypeName = networkInfo.getSubtypeName();
                return subType == TelephonyManager.NETWORK_TYPE_EVDO_A || subType == TelephonyManager.NETWORK_TYPE_UMTS
                        || subType == TelephonyManager.NETWORK_TYPE_HSDPA || subType == TelephonyManager.NETWORK_TYPE_HSPA ||
                        subType == TelephonyManager.NETWORK_TYPE_HSUPA || subType == TelephonyManager.NETWORK_TYPE_EVDO_0 || subType == TelephonyManager.NETWORK_TYPE_EHRPD
                        || subType == TelephonyManager.NETWORK_TYPE_EVDO_B
                        || subType == TelephonyManager.NETWORK_TYPE_HSPAP || subType == TelephonyManager.NETWORK_TYPE_TD_SCDMA ||
                        "TD-SCDMA".equalsIgnoreCase(subTypeName) || "WCDMA".equalsIgnoreCase(subTypeName) || "CDMA2000".equalsIgnoreCase(subTypeName);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * is 4G Network
     * <p>
     * <pre>
     * TelephonyManager.NETWORK_TYPE_LTE         网络类型为LTE
     * TelephonyManager.NETWORK_TYPE_IWLAN       网络类型为IWLAN
     * TelephonyManager.NETWORK_TYPE_LTE_CA      网络类型为LTE_CA
     * </pre>
     *
     * @param context : context
     * @return is 4GNetwork
     */
    public boolean is4GNetwork(Context context) {
        if (context == null) {
            return false;
        }
        try {
            NetworkInfo networkInfo = getNetworkInfo(context);
            if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                int subType = networkInfo.getSubtype();
                // Only these three subtype codes count. The 5G code handled in getNetworkType is
                // not matched here, so a 5G network gives false.
                if (subType == TelephonyManager.NETWORK_TYPE_LTE) {
                    return true;
                }
                if (subType == TelephonyManager.NETWORK_TYPE_IWLAN) {
                    return true;
                }
                if (subType == 19) { // TelephonyManager.NETWORK_TYPE_LTE_CA
                    return true;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * get Network type
     *
     * @param context : context
     * @return network Type
     */
    public int getNetworkType(Context context) {
        // Unlike the other queries, this reads ConnectivityManager itself and tells its absence
        // (NET_OTHER) apart from having no active network (NET_NONE).
        if (context == null) {
            return NET_NONE;
        }
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService
                    (Context.CONNECTIVITY_SERVICE);
            if (connectivityManager == null) {
                return NET_OTHER;
            }
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            if (networkInfo == null) {
                return NET_NONE;
            }
            // A network that is present but not both available and connected, such as one still
            // connecting, is reported as NET_NONE.
            if (networkInfo.isAvailable() && networkInfo.isConnected()) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    return NET_WIFI;
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                    int subType = networkInfo.getSubtype();
                    // For example, a mobile network with subtype HSPA falls in the second group
                    // and gives NET_3G, while subtype LTE gives NET_4G.
                    switch (subType) {
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                        case TelephonyManager.NETWORK_TYPE_CDMA:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                        case TelephonyManager.NETWORK_TYPE_GSM:
                            return NET_2G;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                        case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                            return NET_3G;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                        case 19: // TelephonyManager.NETWORK_TYPE_LTE_CA
                        case TelephonyManager.NETWORK_TYPE_IWLAN:
                            return NET_4G;
                        case 20: // TelephonyManager.NETWORK_TYPE_NR
                            return NET_5G;
                        default:
                            // Unlisted subtypes are classed by name: only the three 3G names
                            // match, and any other name gives NET_OTHER.
                            String typeName = networkInfo.getSubtypeName();
                            if (typeName.equalsIgnoreCase("TD-SCDMA") ||
                                    typeName.equalsIgnoreCase("WCDMA") ||
                                    typeName.equalsIgnoreCase("CDMA2000")) {
                                return NET_3G;
                            }
                            return NET_OTHER;
                    }
                }
                // A connected network that is neither Wi-Fi nor mobile, such as Ethernet, gives
                // NET_OTHER.
                return NET_OTHER;
            }
            return NET_NONE;

        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Reached only when something in the try block threw.
        return NET_NONE;
    }
}
