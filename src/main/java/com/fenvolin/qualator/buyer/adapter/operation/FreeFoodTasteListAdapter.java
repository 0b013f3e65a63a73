package com.fenvolin.qualator.buyer.adapter.operation;

import android.content.Context;

import com.fenvolin.qualator.buyer.adapter.shop.ShopProductAdapter;

/**
 * The sign-up success page's list: the tasting shop's goods, as the shop's goods list shows them.
 */
public class FreeFoodTasteListAdapter extends ShopProductAdapter {

    public FreeFoodTasteListAdapter(Context context) {
        super(context);
    }
}
