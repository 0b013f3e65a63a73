package com.fenvolin.qualator.buyer.activity;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The quick-buy page's web client: bridge messages go to the page's JsBridge, a finished page gets the
 * local scripts and is shown, a failed one shows the error view.
 */
final class QuickBuyWebViewClient extends WebViewClient {

    private final QuickBuyActivity page;
    private boolean failed;

    QuickBuyWebViewClient(QuickBuyActivity page) {
        this.page = page;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return page.jsBridge != null && page.jsBridge.handle(view.getUrl(), url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        failed = false;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (failed) {
            return;
        }
        page.injectLocalJs(view);
        page.uiHandler.sendEmptyMessage(QuickBuyHandler.MSG_SHOW_CONTENT);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        failed = true;
        page.uiHandler.sendEmptyMessage(QuickBuyHandler.MSG_SHOW_ERROR);
    }
}
