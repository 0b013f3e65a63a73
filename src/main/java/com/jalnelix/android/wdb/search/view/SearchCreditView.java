package com.jalnelix.android.wdb.search.view;

import android.content.Context;

/**
 * The price panel of the filter in the points (credit) tab: the same price ranges and inputs as
 * the goods tab's panel.
 */
public class SearchCreditView extends SearchCategoryPriceView {

    public SearchCreditView(Context context, SearchFilterView view) {
        super(context, view);
    }
}
