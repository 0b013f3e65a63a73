package com.fenvolin.qualator.buyer.presenter.lifeservice.fastfood;

import com.fenvolin.qualator.buyer.shoplist.ShopListView;

import java.util.ArrayList;

/**
 * The fast food shop list, with the filter bar its first answer brings.
 */
public interface FastFoodShopListView extends ShopListView {
    /** The filter tabs (FilterWidget.TabInfo). */
    void showFilters(ArrayList filterList);
}
