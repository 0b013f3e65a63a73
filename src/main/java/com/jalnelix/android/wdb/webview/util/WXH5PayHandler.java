package com.jalnelix.android.wdb.webview.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

/**
 * One WeChat H5 payment in a web view: the pay page (wx.tenpay.com) is loaded, the weixin://
 * link it opens starts WeChat, and the redirect_url it names, which the page loads when WeChat
 * returns, is not loaded again.
 */
public class WXH5PayHandler {
    private static final String PAY_HOST = "wx.tenpay.com";
    private static final String WX_SCHEME = "weixin://";
    private String mRedirectUrl;

    public static boolean isWXH5Pay(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String host = Uri.parse(url).getHost();
        return PAY_HOST.equalsIgnoreCase(host);
    }

    /**
     * Keeps the pay page's redirect_url; the web view loads the pay page itself (false).
     */
    public boolean pay(String url) {
        try {
            mRedirectUrl = Uri.parse(url).getQueryParameter("redirect_url");
        } catch (Exception e) {
            mRedirectUrl = null;
        }
        return false;
    }

    public boolean isRedirectUrl(String url) {
        return !TextUtils.isEmpty(mRedirectUrl) && !TextUtils.isEmpty(url) && url.startsWith(mRedirectUrl);
    }

    /**
     * The redirect after WeChat is taken (true), so the page stays where the payment began.
     */
    public boolean redirect() {
        mRedirectUrl = null;
        return true;
    }

    public boolean isWXLaunchUrl(String url) {
        return !TextUtils.isEmpty(url) && url.startsWith(WX_SCHEME);
    }

    public void launchWX(View webView, String url) {
        if (webView == null) {
            return;
        }
        Context context = webView.getContext();
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "WeChat is not installed", Toast.LENGTH_SHORT).show();
        }
    }
}
