package com.fenvolin.qualator.buyer.view;

import android.view.View;

import com.fenvolin.qualator.buyer.hybrid.HybridRouter;
import com.fenvolin.qualator.buyer.model.FindItem;

/**
 * A tap on a service cell of the find page opens the service's link.
 */
class ServiceItemClickListener implements View.OnClickListener {
    private final FindServiceView view;
    private final FindItem item;

    ServiceItemClickListener(FindServiceView view, FindItem item) {
        this.view = view;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        HybridRouter.openUrl(view.getContext(), item.link);
    }
}
