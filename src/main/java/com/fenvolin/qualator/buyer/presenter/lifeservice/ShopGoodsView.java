package com.fenvolin.qualator.buyer.presenter.lifeservice;

/**
 * A service shop's goods page, as {@link ShopGoodsPresenter} drives it.
 */
public interface ShopGoodsView {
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
