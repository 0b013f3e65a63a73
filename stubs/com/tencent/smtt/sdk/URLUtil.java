// Stand-in for the X5 WebView SDK (com.tencent.smtt): hands on to android.webkit.URLUtil.
package com.tencent.smtt.sdk;

public class URLUtil {
    public static boolean isNetworkUrl(String url) {
        return android.webkit.URLUtil.isNetworkUrl(url);
    }

    public static boolean isHttpUrl(String url) {
        return android.webkit.URLUtil.isHttpUrl(url);
    }

}
