package com.fenvolin.qualator.buyer.view.localcity;

import android.view.View;

import com.fenvolin.qualator.buyer.hybrid.HybridRouter;
import com.fenvolin.qualator.buyer.model.citypage.Atom;
import com.fenvolin.qualator.buyer.model.citypage.Panel;

/**
 * A tap on a text category of the city page opens the category's link.
 */
class CategoryClickListener implements View.OnClickListener {
    private final FindCategoryView1 view;
    private final Atom item;

    CategoryClickListener(FindCategoryView1 view, Atom item, Panel panel) {
        this.view = view;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        HybridRouter.openUrl(view.getContext(), item.getUrl());
    }
}
