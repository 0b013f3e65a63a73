package com.fenvolin.qualator.buyer.view;

import android.view.View;

/**
 * A shop entry's or share button's tap, handed to the view that holds it, which tells them apart
 * by the tapped view's id.
 */
public class ShopEntryClickListener implements View.OnClickListener {

    private final View.OnClickListener target;

    public ShopEntryClickListener(View.OnClickListener target) {
        this.target = target;
    }

    @Override
    public void onClick(View v) {
        target.onClick(v);
    }
}
