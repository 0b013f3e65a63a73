package com.fenvolin.qualator.buyer.view;

import android.view.View;


import com.fenvolin.qualator.buyer.hybrid.HybridRouter;
import com.fenvolin.qualator.buyer.model.FindItem;

/**
 * A tap on a feed picture of the find page opens the item's link.
 */
class FeedItemClickListener implements View.OnClickListener {
    private final FindFeedsView view;
    private final FindItem item;

    FeedItemClickListener(FindFeedsView view, FindItem item, int position) {
        this.view = view;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        HybridRouter.openUrl(view.getContext(), item.link);
    }
}
