package com.fenvolin.qualator.buyer.shoplist;

import com.fenvolin.qualator.buyer.presenter.BasePresenter;

/**
 * The part of a shop list's presenter that its page asks for its empty state.
 */
public abstract class ShopListPresenter<V extends ShopListView> extends BasePresenter<V> {

    public void showEmpty() {
        if (getView() != null) {
            getView().onLoadEmpty();
        }
    }

    public void hideEmpty() {
        if (getView() != null) {
            getView().onLoadSuccess();
        }
    }

    public void showNoData() {
        showEmpty();
    }
}
