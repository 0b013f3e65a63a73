package com.fenvolin.qualator.buyer.activity.lifeservice.fastfood;

import com.fenvolin.widget.newpulltorefresh.LoadListener;
import com.fenvolin.widget.newpulltorefresh.PullToRefreshBase;

/**
 * The fast food list's loads: a pull starts again from the first page, the end of the list loads
 * the next one.
 */
final class ShopListListener implements LoadListener {
    private final FastFoodShopListActivity activity;

    ShopListListener(FastFoodShopListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        activity.getShopListPresenter().clearData();
        activity.getShopListPresenter().loadData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        activity.getShopListPresenter().loadData();
    }
}
