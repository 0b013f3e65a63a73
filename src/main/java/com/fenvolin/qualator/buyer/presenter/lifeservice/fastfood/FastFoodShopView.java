package com.fenvolin.qualator.buyer.presenter.lifeservice.fastfood;

import com.fenvolin.qualator.buyer.adapter.CommodityCategoryAdapter;
import com.fenvolin.qualator.buyer.adapter.lifeservice.fastfood.FastFoodGroupAdapter;
import com.fenvolin.qualator.buyer.model.shop.ShopDetail;

/**
 * The fast food shop page, as its presenter drives it.
 */
public interface FastFoodShopView {
    String getShopId();

    void onShopLoaded(ShopDetail shop);

    CommodityCategoryAdapter getCommodityCategoryAdapter();

    FastFoodGroupAdapter getGroupAdapter();

    void expandAllGroups();

    /** The shop has no picture for the header. */
    void hideHeader();

    /** The shop has no goods. */
    void showEmptyState();

    void onDataLoaded();

    void onResult(boolean isSuccess, String msg);

    void showToast(String error);

    void showErrorToast(String error);

    void onRefreshStart();

    void onRefreshEnd();
}
