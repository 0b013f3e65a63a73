package com.fenvolin.qualator.buyer.fragment.lifeserviceshop.conveniencestore;

/**
 * The convenience store page, as its presenter drives it.
 */
public interface ConvenienceStoreDetailView {
    /** The shop the page was opened for. */
    String getShopId();

    void showLoading();

    void onRefreshStart();

    void onRefreshEnd();

    void onResult(boolean isSuccess, String msg);

    void onDataLoaded();

    void expandAllGroups();

    void showToast(String error);

    void hideHeader();
}
