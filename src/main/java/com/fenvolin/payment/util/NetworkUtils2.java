/*
 * Network helpers for the HTTP layer: building a form-encoded request body from header and body
 * maps, sorting the active connection into the five NETWORK_* codes and naming them, adding a
 * query string to a URL, and checking for http or https schemes.
 */
package com.fenvolin.payment.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.fenvolin.lib.log.Logger;
import com.fenvolin.lib.log.LoggerFactory;

import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONObject;

public class NetworkUtils2 {

    public static final int NETWORK_WIFI = 0;
    public static final int NETWORK_2G = 1;
    public static final int NETWORK_3G = 2;
    public static final int NETWORK_4G = 3;
    public static final int NETWORK_UNKNOWN = 4;

    private static final Logger LOGGER = LoggerFactory.getLogger("http");

    public static String buildEncryptedPostData(Context context, Map<String, String> requestHeader, Map<String, String>
            requestParams, String kid) {
        String edataString = null;
        try {
            // An empty or null kid falls back to "1.8.0".
            if (TextUtils.isEmpty(kid)) {
                kid = "1.8.0";
            }
            JSONObject dataObject = new JSONObject();

            dataObject.put("header", JsonUtils2.mapToJsonObject(requestHeader));
            dataObject.put("body", JsonUtils2.mapToJsonObject(requestParams));

            String postData = dataObject.toString();
            // The body has the form edata=<URL-encoded JSON>&kid=<kid>&encryType=1&crc=<md5>,
            // where crc is StringUtils2.md5 of the JSON before URL encoding; any failure,
            // including one from JsonUtils2 or the encoder, is logged and the method returns null.
            edataString = "edata=" +
                    URLEncoder.encode(postData, "utf-8") + "&kid=" + kid +
                    "&encryType=1&crc=" +
                    StringUtils2.md5(postData);
        } catch (Exception e) {
            LOGGER.e("encry post data error", e);
        }
        return edataString;
    }

    public static NetworkInfo getActiveNetworkInfo2(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context
                .CONNECTIVITY_SERVICE);
        // Returns null when no network is active, which resolveNetworkType maps to
        // NETWORK_UNKNOWN.
        return connectivityManager.getActiveNetworkInfo();

    }

    public static int getNetworkType(Context context) {
        NetworkInfo networkInfo = getActiveNetworkInfo2(context);
        return resolveNetworkType(networkInfo);
    }

    /**
     * 获取网络类型
     */
    private static int resolveNetworkType(NetworkInfo networkInfo) {
        if (networkInfo == null) {
            return NETWORK_UNKNOWN;
        }
        int currentType = NETWORK_UNKNOWN;
        // Only Wi-Fi and mobile are sorted into codes; any other connection type, such as
        // Ethernet, stays NETWORK_UNKNOWN.
        if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
            currentType = NETWORK_WIFI;
        } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
            int networkType = networkInfo.getSubtype();
            switch (networkType) {
                // 2G
                case TelephonyManager.NETWORK_TYPE_GPRS:
                case TelephonyManager.NETWORK_TYPE_CDMA:
                case TelephonyManager.NETWORK_TYPE_EDGE:
                    currentType = NETWORK_2G;
                    break;
                // 3G
                case 12:// TelephonyManager.NETWORK_TYPE_EVDO_B
                case 14:// TelephonyManager.NETWORK_TYPE_EHRPD
                case 15:// TelephonyManager.NETWORK_TYPE_HSPAP
                // The default label shares the 3G body, so any mobile subtype not listed,
                // including unknown ones, reports NETWORK_3G; only subtype 13 reports 4G.
                default:
                    currentType = NETWORK_3G;
                    break;
                // 4G
                case 13: // TelephonyManager.NETWORK_TYPE_LTE
                    currentType = NETWORK_4G;
                    break;
            }
            LOGGER.d("network type：" + networkType);
        }
        return currentType;
    }

    /**
     * 将query param拼接到url上
     *
     * @param query query格式形如： key1=value1&key2=value2,...
     */
    public static String appendQueryParam(String url, String query) {
        if (url == null) {
            url = "";
        }
        // A null url comes back as "", never null; an empty query leaves the url as it is.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(query)) {
            return url;
        }

        if (url.contains("?")) {
            // A url ending in '?' or '&' takes the query as is: "h?a=1&" plus "b=2" gives
            // "h?a=1&b=2".
            if (url.endsWith("?") || url.endsWith("&")) {
                url += query;
            } else {
                String[] array = url.split("\\?", 2);
                url = array[0] + "?" + query + "&" + array[1];
            }
        } else {
            // Without a '?', a string containing "://" is treated as a full URL and gets "?query";
            // anything else is treated as an existing parameter string and joined with '&', so
            // "a=1" plus "b=2" gives "a=1&b=2".
            if (url.contains("://")) {
                url += "?" + query;
            } else {
                url += "&" + query;
            }
        }
        return url;
    }

    public static boolean isHttpUrl(String url) {
        if (url == null || url.length() == 0) {
            return false;
        }
        return isHttpScheme(url) || isHttpsScheme(url);
    }

    public static boolean isHttpsScheme(final String url) {
        return url != null && url.length() >= "https://".length()
                && url.substring(0, "https://".length()).equalsIgnoreCase("https://");
    }

    public static boolean isHttpScheme(final String url) {
        return url != null && url.length() >= "http://".length()
                && url.substring(0, "http://".length()).equalsIgnoreCase("http://");
    }

    public static String networkTypeName(int networkTypeCode) {
        switch (networkTypeCode) {
            case NETWORK_WIFI:
                return "WIFI";
            case NETWORK_2G:
                return "2G";
            case NETWORK_3G:
                return "3G";
            case NETWORK_4G:
                return "4G";
            default:
                return "UNKNOWN";
        }
    }
}
