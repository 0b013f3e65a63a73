package com.fenvolin.qualator.buyer.shoplist;

import com.fenvolin.qualator.buyer.model.address.PoiAddress;
import com.fenvolin.qualator.buyer.model.fastfood.FastFoodShopDetail;
import com.fenvolin.widget.newpulltorefresh.PullAndAutoLoadListView;

/**
 * A service shop list page as its presenter drives it.
 */
public interface ShopListView {
    void onPoiPicked(PoiAddress poi);

    void onEmptyData();

    void onLoadingChanged(boolean isLoading);

    void onRefreshChanged(boolean isLoadingRefresh);

    PullAndAutoLoadListView getListView();

    void onStartLoading();

    void onLoadSuccess();

    void onLoadFailure();

    void onLoadEmpty();

    /** The shop, or the category's header, above the list. */
    void showShopInfo(FastFoodShopDetail shopInfo);
}
