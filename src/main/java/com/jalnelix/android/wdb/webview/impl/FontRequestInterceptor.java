package com.jalnelix.android.wdb.webview.impl;

import android.content.Context;
import android.util.Log;

import com.fenvolin.qualator.buyer.util.BPluginDebugUtil;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.qualator.lib.webview.WDWebCreator;
import com.qualator.lib.webview.external.IRequestInterceptor;

import java.io.IOException;

public class FontRequestInterceptor implements IRequestInterceptor {

    private Context mContext;

    public FontRequestInterceptor(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public WebResourceResponse request(WebView webView, String url) {
        if (mContext == null) {
            return null;
        }
        if (BPluginDebugUtil.isDebug()) {
            Log.e("all-Interceptor", url + "    clazz:" + mContext.getClass().getName() + (webView == null ? "" : "   webView:" + webView.getClass().getName()));
        }
        WebResourceResponse resourceResponse = null;

        Log.w("loading", "shouldInterceptRequest " + url);
        if (url != null && url.contains("**injection**/")) {
            String assetPath = url.substring(url.indexOf("**injection**/") + "**injection**/".length(), url.length());
            Log.w("injection", "assertPath " + assetPath);
            if (!isWithinFontDir(assetPath)) {
                return null;
            }
            try {
                // An IOException, for example from a missing asset, is logged and null is
                // returned.
                resourceResponse = new WebResourceResponse("application/x-font-ttf",
                        "UTF8", mContext.getApplicationContext().getAssets().open("flutter_assets/fonts/" + assetPath));
                Log.w("injection", "response status code:" + resourceResponse.getStatusCode());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return resourceResponse;
    }

    private static boolean isWithinFontDir(String assetPath) {
        // Splits on both / and \ so a ".." segment in either style is rejected. For example,
        // a/../b fails, while a/..b passes because "..b" is not exactly "..".
        for (String segment : assetPath.split("[/\\\\]")) {
            if ("..".equals(segment)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public WebResourceResponse request(WebView webView, WebResourceRequest request) {
        if (request == null || request.getUrl() == null) {
            return null;
        }
        return request(webView, request.getUrl().toString());
    }

    @Override
    public void extensionConfig(WDWebCreator creator) {

    }
}
