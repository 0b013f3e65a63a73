package com.fenvolin.qualator.buyer.view.feed;

import android.widget.LinearLayout;

public class HomeGoodShopItemViewNew extends LinearLayout
{
    /**
     * This is the only constructor. It is protected and passes a null Context to LinearLayout.
     */
    protected HomeGoodShopItemViewNew() {
        super(null);
    }
}
