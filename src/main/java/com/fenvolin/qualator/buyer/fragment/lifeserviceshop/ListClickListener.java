package com.fenvolin.qualator.buyer.fragment.lifeserviceshop;

import android.view.View;

/**
 * A tap on the mask over the page, or beside the bottom bar, closes the cart list.
 */
final class ListClickListener implements View.OnClickListener {
    private final LifeServiceBaseTemplate template;

    ListClickListener(LifeServiceBaseTemplate template) {
        this.template = template;
    }

    @Override
    public void onClick(View v) {
        LifeServiceBaseTemplate.hideCartListOf(template);
    }
}
