package com.fenvolin.qualator.buyer.fragment.lifeserviceshop;

import android.view.View;

/**
 * A tap on the cart's bottom bar opens the cart list, or closes it when open.
 */
final class MaskClickListener implements View.OnClickListener {
    private final LifeServiceBaseTemplate template;

    MaskClickListener(LifeServiceBaseTemplate template) {
        this.template = template;
    }

    @Override
    public void onClick(View v) {
        template.toggleCartList(false);
    }
}
