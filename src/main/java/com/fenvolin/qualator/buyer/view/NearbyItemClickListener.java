package com.fenvolin.qualator.buyer.view;

import android.view.View;

import com.fenvolin.qualator.buyer.hybrid.HybridRouter;
import com.fenvolin.qualator.buyer.model.FindItem;

/**
 * A tap on a nearby cell of the find page opens the cell's link.
 */
class NearbyItemClickListener implements View.OnClickListener {
    private final FindNearbyView view;
    private final FindItem item;

    NearbyItemClickListener(FindNearbyView view, FindItem item) {
        this.view = view;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        HybridRouter.openUrl(view.getContext(), item.link);
    }
}
