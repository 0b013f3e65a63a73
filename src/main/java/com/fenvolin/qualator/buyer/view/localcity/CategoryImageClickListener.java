package com.fenvolin.qualator.buyer.view.localcity;

import android.view.View;

import com.fenvolin.qualator.buyer.hybrid.HybridRouter;
import com.fenvolin.qualator.buyer.model.citypage.Atom;

/**
 * A tap on an image category of the city page opens the category's link.
 */
class CategoryImageClickListener implements View.OnClickListener {
    private final FindCategoryView2 view;
    private final Atom item;

    CategoryImageClickListener(FindCategoryView2 view, Atom item) {
        this.view = view;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        HybridRouter.openUrl(view.getContext(), item.getUrl());
    }
}
