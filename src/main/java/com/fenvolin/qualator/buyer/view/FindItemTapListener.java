package com.fenvolin.qualator.buyer.view;

import android.view.View;

import com.fenvolin.qualator.buyer.hybrid.HybridRouter;
import com.fenvolin.qualator.buyer.model.FindItem;
import com.fenvolin.qualator.buyer.model.FindSection;

/**
 * A tap on an image category of the find page opens the item's link.
 */
class FindItemTapListener implements View.OnClickListener {
    private final FindCategoryView2 view;
    private final FindItem item;

    FindItemTapListener(FindCategoryView2 view, FindItem item, FindSection section) {
        this.view = view;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        HybridRouter.openUrl(view.getContext(), item.link);
    }
}
