package com.fenvolin.qualator.buyer.adapter.lifeservice.coffee;

import android.content.Context;

import com.fenvolin.qualator.buyer.adapter.CommodityCategoryAdapter;

/**
 * The coffee shop's category list, shown as the other life-service shops' are.
 */
public class CoffeeCategoryAdapter extends CommodityCategoryAdapter {

    public CoffeeCategoryAdapter(Context context) {
        super(context);
    }
}
