/*
 * Exposes two constants fixed once at class load: a URL read from a string resource, which needs
 * Globals' application set before first use, and a host picked by Builder.isDebug().
 */
package com.jalnelix.android.wdb.webview.util;

import com.fenvolin.Globals;
import com.fenvolin.qualator.buyer.util.Builder;
import com.jalnelix.android.wdb.webview.R;

public class BuyerUrlConfig {
    public static final String BUYER_URL = getBuyerUrl();
    public static final String BUYER_HOST = Builder.isDebug() ? "pay-testenv.example" : "buyer.example";

    public static String getBuyerUrl() {
        return Globals.getApplication().getString(R.string.wdb_webview_buyer_url);
    }
}
