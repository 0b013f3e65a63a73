package com.jalnelix.android.wdb.webview.util;

/**
 * The page a web page was opened from, as the page tracker keeps it.
 */
public class PrePageUtil {
    public static String getPrePage() {
        return PrePageTracker.getCurrentPageKey();
    }
}
