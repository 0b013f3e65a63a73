package com.fenvolin.qualator.buyer.activity;

import android.view.View;

/** The quick-buy title bar's refresh button: loads the web page again. */
final class QuickBuyRefreshListener implements View.OnClickListener {

    private final QuickBuyActivity page;

    QuickBuyRefreshListener(QuickBuyActivity page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        if (page.webView != null) {
            page.webView.reload();
        }
    }
}
