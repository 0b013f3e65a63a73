package com.fenvolin.qualator.buyer.fragment.lifeserviceshop.coffee;

/**
 * The coffee shop page, as its presenter drives it.
 */
public interface CoffeeShopDetailView {
    /** The shop the page was opened for. */
    String getShopId();

    void showLoading();

    void onRefreshStart();

    void onRefreshEnd();

    void onResult(boolean isSuccess, String msg);

    void onDataLoaded();

    void showToast(String errorMsg);

    /** The shop has no picture for the header. */
    void hideHeader();
}
