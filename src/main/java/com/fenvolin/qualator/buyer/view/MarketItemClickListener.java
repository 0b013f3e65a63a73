package com.fenvolin.qualator.buyer.view;

import android.view.View;

import com.fenvolin.qualator.buyer.hybrid.HybridRouter;
import com.fenvolin.qualator.buyer.model.FindItem;

/**
 * A tap on a market banner of the find page opens the market's link.
 */
class MarketItemClickListener implements View.OnClickListener {
    private final FindMarketView view;
    private final FindItem item;

    MarketItemClickListener(FindMarketView view, FindItem item, int position) {
        this.view = view;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        HybridRouter.openUrl(view.getContext(), item.link);
    }
}
