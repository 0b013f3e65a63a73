package com.fenvolin.qualator.buyer.activity.search;

import android.view.View;

/**
 * The back-to-top button of a shop street.
 */
final class UpButtonClickListener implements View.OnClickListener {
    private final ShopStreetActivity page;

    UpButtonClickListener(ShopStreetActivity page) {
        this.page = page;
    }

    @Override
    public void onClick(View v) {
        page.recyclerView.smoothScrollToTop();
        page.upButton.setVisibility(View.GONE);
    }
}
