package com.jalnelix.android.wdb.webview.impl;

import android.content.Context;
import android.os.Build;

import com.qualator.lib.webview.external.IWebSettingsCallback;
import com.tencent.smtt.sdk.WebSettings;

import java.io.File;

/**
 * Settings of the app's web pages: scripts and storage on, no zoom, mixed content allowed as
 * compatible, and the HTTP cache used unless the page asked to skip it.
 */
public class WDBWebSettings implements IWebSettingsCallback {
    private final Context mContext;
    private final boolean mEnableCache;

    public WDBWebSettings(Context context) {
        this(context, true);
    }

    public WDBWebSettings(Context context, boolean enableCache) {
        this.mContext = context;
        this.mEnableCache = enableCache;
    }

    @Override
    public WebSettings updateSettings(WebSettings settings) {
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("UTF-8");
        settings.setGeolocationEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        settings.setCacheMode(mEnableCache ? android.webkit.WebSettings.LOAD_DEFAULT : android.webkit.WebSettings.LOAD_NO_CACHE);
        if (mContext != null) {
            File cacheDir = new File(mContext.getCacheDir(), "webview");
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
        }
        return settings;
    }
}
