package com.fenvolin.qualator.buyer.view;

import android.view.View;

import com.fenvolin.qualator.buyer.hybrid.HybridRouter;
import com.fenvolin.qualator.buyer.model.FindItem;

/**
 * A tap on a banner under the labels of the find page opens the banner's link.
 */
class BannerClickListener implements View.OnClickListener {
    private final FindUnderLabelBanner view;
    private final FindItem item;

    BannerClickListener(FindUnderLabelBanner view, FindItem item, int position) {
        this.view = view;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        HybridRouter.openUrl(view.getContext(), item.link);
    }
}
