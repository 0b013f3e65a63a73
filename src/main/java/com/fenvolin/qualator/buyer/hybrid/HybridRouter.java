package com.fenvolin.qualator.buyer.hybrid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.fenvolin.nav.Nav;

import java.util.Map;

/**
 * Opens a link of the app: open/openUrl/route go through the app's routes (a native page where
 * one takes the link, else the web page), openPage/openWebPage/openWebView open the web page
 * itself, with an optional title and query parameters. Empty links do nothing.
 */
public class HybridRouter {
    static final String WEB_PAGE = "com.jalnelix.android.wdb.webview.WebViewActivity";
    static final String EXTRA_TITLE = "title";

    public static boolean open(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        return Nav.from(context).toUri(url.trim());
    }

    public static boolean openUrl(Context context, String url) {
        return open(context, url);
    }

    public static boolean route(Context context, String url) {
        return open(context, url);
    }

    public static boolean openPage(Context context, String url) {
        return openWebView(context, url, null, null);
    }

    public static boolean openPageWithTitle(Context context, String url, String title) {
        return openWebView(context, url, title, null);
    }

    public static boolean openWebPage(Context context, String url) {
        return openWebView(context, url, null, null);
    }

    public static boolean openWebPage(Context context, String url, String title) {
        return openWebView(context, url, title, null);
    }

    public static boolean openWebPage(Context context, String url, String title, Map<String, String> params) {
        return openWebView(context, url, title, params);
    }

    /**
     * Starts the web page on url with params added to its query; false for an empty link.
     */
    public static boolean openWebView(Context context, String url, String title, Map<String, String> params) {
        if (context == null || TextUtils.isEmpty(url)) {
            return false;
        }
        Uri.Builder builder = Uri.parse(url.trim()).buildUpon();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (!TextUtils.isEmpty(entry.getKey()) && entry.getValue() != null) {
                    builder.appendQueryParameter(entry.getKey(), entry.getValue());
                }
            }
        }
        Intent intent = new Intent();
        intent.setClassName(context.getPackageName(), WEB_PAGE);
        intent.setData(builder.build());
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra(EXTRA_TITLE, title);
        }
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
