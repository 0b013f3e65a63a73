package com.jalnelix.android.wdb.shop.webview;

import android.content.Context;

import com.jalnelix.android.wdb.webview.impl.WDBLoadListener;
import com.tencent.smtt.sdk.WebView;

/**
 * Load listener of the shop home page web view. It remembers whether the shop's first page is
 * still loading: set when the page is asked for, cleared when a page finishes.
 */
public class ShopFirstPageLoadListener extends WDBLoadListener {

    private boolean firstPageLoading;

    public ShopFirstPageLoadListener(Context context) {
        super(context);
    }

    public void setFirstPageLoading(boolean firstPageLoading) {
        this.firstPageLoading = firstPageLoading;
    }

    public boolean isFirstPageLoading() {
        return firstPageLoading;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        firstPageLoading = false;
    }
}
