package com.fenvolin.payment.util;

import android.content.Context;
import android.webkit.WebSettings;

import com.qualator.lib.wdjsbridge.core.JSBridge;

/**
 * Settings an H5 cashier page needs: script, storage, and the bridge's mark in the user agent.
 */
public class WebViewUtils {

    public static void initSettings(Context context, WebSettings settings) {
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        String agent = settings.getUserAgentString();
        String mark = JSBridge.userAgentField();
        if (agent == null || !agent.contains(mark)) {
            settings.setUserAgentString((agent == null ? "" : agent + " ") + mark);
        }
    }
}
