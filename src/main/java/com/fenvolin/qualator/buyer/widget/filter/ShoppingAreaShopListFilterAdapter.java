package com.fenvolin.qualator.buyer.widget.filter;

import android.content.Context;

/**
 * The filter lists (categories, sort orders) of a shopping area's shop list: one text row each,
 * the chosen one marked, as the plain filter lists.
 */
public class ShoppingAreaShopListFilterAdapter extends SimpleFilterItemAdapter {

    public ShoppingAreaShopListFilterAdapter(Context context) {
        super(context);
    }
}
