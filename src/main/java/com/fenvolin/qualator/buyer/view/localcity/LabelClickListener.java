package com.fenvolin.qualator.buyer.view.localcity;

import android.view.View;

import com.fenvolin.qualator.buyer.hybrid.HybridRouter;
import com.fenvolin.qualator.buyer.model.citypage.Atom;

/**
 * A tap on a label of the city page opens the label's link.
 */
class LabelClickListener implements View.OnClickListener {
    private final FindLabelView view;
    private final Atom item;

    LabelClickListener(FindLabelView view, Atom item, int position) {
        this.view = view;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        HybridRouter.openUrl(view.getContext(), item.getUrl());
    }
}
