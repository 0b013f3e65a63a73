package com.fenvolin.qualator.buyer.adapter.lifeservice.coffee;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.fenvolin.qualator.buyer.adapter.CommodityExpandableAdapter;

/**
 * The coffee shop's goods rows: a commodity's name and price with its add button.
 */
public class CoffeeGroupAdapter extends CommodityExpandableAdapter {

    public CoffeeGroupAdapter(Context context) {
        super(context);
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        return commodityRow(convertView, getChild(groupPosition, childPosition));
    }
}
