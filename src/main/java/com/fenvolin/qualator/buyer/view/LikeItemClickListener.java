package com.fenvolin.qualator.buyer.view;

import android.view.View;

import com.fenvolin.qualator.buyer.hybrid.HybridRouter;
import com.fenvolin.qualator.buyer.model.FindItem;

/**
 * A tap on a liked item of the find page opens the item's link.
 */
class LikeItemClickListener implements View.OnClickListener {
    private final FindLikeView view;
    private final FindItem item;

    LikeItemClickListener(FindLikeView view, FindItem item) {
        this.view = view;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        HybridRouter.openUrl(view.getContext(), item.link);
    }
}
