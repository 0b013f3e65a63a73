package com.fenvolin.qualator.buyer.presenter.lifeservice.coffee;

import android.widget.ListView;

/**
 * The coffee brand list as CoffeeBrandPresenter fills it.
 */
public interface CoffeeBrandView {
    void showTitle(String value);

    ListView getListView();

    void onLoadSuccess();

    void onLoadFailure();

    void onLoadEmpty();
}
