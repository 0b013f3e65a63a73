package com.fenvolin.qualator.buyer.adapter.lifeservice.conveniencestore;

import android.content.Context;

import com.fenvolin.qualator.buyer.adapter.CommodityCategoryAdapter;

/**
 * The convenience store's category list, shown as the other life-service shops' are.
 */
public class ConvenienceCategoryAdapter extends CommodityCategoryAdapter {

    public ConvenienceCategoryAdapter(Context context) {
        super(context);
    }
}
