package com.fenvolin.qualator.buyer.view.localcity;

import android.view.View;

import com.fenvolin.qualator.buyer.hybrid.HybridRouter;
import com.fenvolin.qualator.buyer.model.citypage.Atom;

/**
 * A tap on a service card of the city page opens the service's link.
 */
class ServiceClickListener implements View.OnClickListener {
    private final FindServiceView view;
    private final Atom item;

    ServiceClickListener(FindServiceView view, Atom item) {
        this.view = view;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        HybridRouter.openUrl(view.getContext(), item.getUrl());
    }
}
