package com.fenvolin.qualator.buyer.activity;

import android.view.View;

/** The quick-buy title bar's back button: closes the page. */
final class QuickBuyBackListener implements View.OnClickListener {

    private final QuickBuyActivity page;

    QuickBuyBackListener(QuickBuyActivity page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        page.finish();
    }
}
