package com.fenvolin.qualator.buyer.view;

import android.view.View;

import com.fenvolin.qualator.buyer.hybrid.HybridRouter;
import com.fenvolin.qualator.buyer.model.FindItem;

/**
 * A tap on a label of the find page opens the label's link.
 */
class LabelClickListener implements View.OnClickListener {
    private final FindLabelView view;
    private final FindItem item;

    LabelClickListener(FindLabelView view, FindItem item, int position) {
        this.view = view;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        HybridRouter.openUrl(view.getContext(), item.link);
    }
}
