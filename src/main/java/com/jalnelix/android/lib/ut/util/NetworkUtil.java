/*
 * Answers questions about the current connection using ConnectivityManager, WifiManager and the
 * network interfaces. It reports whether a network is up, whether it is Wi-Fi, a coarse label such
 * as "WI-FI", "2G", "3G" or "4G", the raw subtype name, the Wi-Fi SSID and a local IPv4 address.
 * Each method queries the system afresh, and nothing is cached between calls. Unknown states come
 * back as false or "".
 */
package com.jalnelix.android.lib.ut.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.jalnelix.android.lib.ut.WDUT;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class NetworkUtil{

    /**
     * Extra subtype values that getAccess matches alongside the TelephonyManager constants: 16 is
     * counted as "2G" and 17 as "3G".
     */
    public static final int NETWORK_TYPE_GSM = 16;
    public static final int NETWORK_TYPE_TD_SCDMA = 17;

    public static boolean isConnected(Context context) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                // True only when an active network exists and reports both isConnected and state
                // CONNECTED; a null manager, no active network or an exception gives false.
                return (null != networkInfo && networkInfo.isConnected() && networkInfo.getState() == NetworkInfo.State.CONNECTED);
            }
        } catch (Exception e) {
            WDUT.logger.w(e.getMessage(), e);
        }
        return false;
    }

    public static boolean isWifiConnected(Context context) {
        // A null context, a missing service, no active network, a non-Wi-Fi type or any Throwable
        // all give false.
        if (null == context) {
            return false;
        }

        try {
            ConnectivityManager conn = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (conn == null) {
                return false;
            }
            NetworkInfo info = conn.getActiveNetworkInfo();
            if (info == null) {
                return false;
            } else {
                if (info.getType() == ConnectivityManager.TYPE_WIFI && info.isConnected()) {
                    return true;
                }
            }
            return false;
        } catch (Throwable e) {
            return false;
        }
    }

    public static String getAccess(Context context){
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();

        if(null != info && null != context){
            if(info.getType() == ConnectivityManager.TYPE_WIFI){
                return "WI-FI";
            }else if(info.getType() == ConnectivityManager.TYPE_MOBILE){
                // Cases fall through to the next return, so each group shares one label. EDGE
                // gives "2G", HSPAP or 17 gives "3G" and LTE gives "4G". Any other subtype,
                // including ones newer than this list, gives "".
                switch(info.getSubtype()) {

                    //sdk
                    case NETWORK_TYPE_GSM:

                    //2G
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return  "2G";

                    //3G
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:

                    //sdk
                    case NETWORK_TYPE_TD_SCDMA:
                        return  "3G";

                    //4G
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        return  "4G";

                    //other
                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    default:
                        return "";
                }
            }else{
                // Networks that are neither Wi-Fi nor mobile, such as Ethernet, give "".
                return "";
            }
        }else{
            return "";
        }
    }

    public static String getAccessSubtype(Context context){
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectivityManager.getActiveNetworkInfo();

        if(null != info && null != context){
            if(info.getType() == ConnectivityManager.TYPE_WIFI){
                return "WI-FI";
            }else if(info.getType() == ConnectivityManager.TYPE_MOBILE){
                // Mobile networks report the platform's own subtype name, such as "LTE" or "HSPA",
                // rather than a generation label.
                return info.getSubtypeName();
            }else{
                return "";
            }
        }else{
            return "";
        }
    }

    /** The name (SSID) of the Wi-Fi network the phone is on, without quotes; "" when none. */
    public static String getWifiName(Context context) {
        if (context == null || !isWifiConnected(context)) {
            return "";
        }
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifiManager == null ? null : wifiManager.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        // The platform reports "<unknown ssid>" when the name cannot be read, and that is treated
        // the same as having no name.
        if (ssid == null || "<unknown ssid>".equals(ssid)) {
            return "";
        }
        // Strips one pair of surrounding double quotes, so a quoted Office becomes Office. The
        // length check keeps a lone quote character from reaching substring(1, 0), which would
        // throw.
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    public static String getLocalIpAddress() {
        try {
            // Walks the interfaces and their addresses in enumeration order and returns the first
            // address that is IPv4 and not loopback. IPv6 addresses are skipped, and "" comes back
            // when none is found or listing fails with SocketException.
            for (Enumeration<NetworkInterface> networkInterface = NetworkInterface.getNetworkInterfaces(); networkInterface.hasMoreElements(); ) {
                NetworkInterface networkInterfaceRunner  = networkInterface.nextElement();
                for (Enumeration<InetAddress> address = networkInterfaceRunner.getInetAddresses(); address.hasMoreElements(); ) {
                    InetAddress addressRunner = address.nextElement();
                    if (!addressRunner.isLoopbackAddress() && (addressRunner instanceof Inet4Address)) {
                        return addressRunner.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            WDUT.logger.w(e.getMessage(), e);
        }
        return "";
    }
}
