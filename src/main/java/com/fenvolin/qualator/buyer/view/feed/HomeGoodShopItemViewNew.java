package com.fenvolin.qualator.buyer.view.feed;

import android.content.Context;
import android.widget.LinearLayout;

public class HomeGoodShopItemViewNew extends LinearLayout
{
    /**
     * This is the only constructor. It is protected and passes the given Context to LinearLayout.
     */
    protected HomeGoodShopItemViewNew(Context context) {
        super(context);
    }
}
