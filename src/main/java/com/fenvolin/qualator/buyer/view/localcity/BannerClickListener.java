package com.fenvolin.qualator.buyer.view.localcity;

import android.view.View;

import com.fenvolin.qualator.buyer.hybrid.HybridRouter;
import com.fenvolin.qualator.buyer.model.citypage.Atom;

/**
 * A tap on a banner under the labels of the city page opens the banner's link.
 */
class BannerClickListener implements View.OnClickListener {
    private final FindUnderLabelBanner view;
    private final Atom item;

    BannerClickListener(FindUnderLabelBanner view, Atom item, int position) {
        this.view = view;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        HybridRouter.openUrl(view.getContext(), item.getUrl());
    }
}
