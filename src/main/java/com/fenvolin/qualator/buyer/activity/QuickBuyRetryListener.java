package com.fenvolin.qualator.buyer.activity;

import android.view.View;

/** The quick-buy error view: shows the web page again and reloads it. */
final class QuickBuyRetryListener implements View.OnClickListener {

    private final QuickBuyActivity page;

    QuickBuyRetryListener(QuickBuyActivity page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        if (page.webView != null) {
            page.showContent();
            page.webView.reload();
        }
    }
}
