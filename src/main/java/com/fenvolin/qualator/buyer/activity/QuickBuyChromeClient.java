package com.fenvolin.qualator.buyer.activity;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

/** Shows the web page's title in the quick-buy page's title bar. */
final class QuickBuyChromeClient extends WebChromeClient {

    private final QuickBuyActivity page;

    QuickBuyChromeClient(QuickBuyActivity page) {
        this.page = page;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        page.setTitleText(title);
    }
}
