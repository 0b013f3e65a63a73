package com.fenvolin.qualator.buyer.mvp.view;

import com.fenvolin.qualator.buyer.model.commodity.ShopItemsResponse;
import com.jalnelix.android.lib.mvp.base.MvpView;
import com.jalnelix.vap.android.Status;

/**
 * A list of a shop's goods that a presenter loads page by page (page 1 is a refresh).
 */
public interface ShopItemsView extends MvpView {

    void showLoading();

    void showItems(ShopItemsResponse shopItemsResponse, int pageNo);

    void showError(Status status, int pageNo);
}
