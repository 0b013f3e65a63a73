package com.fenvolin.qualator.buyer.presenter.lifeservice.fastfood;

import android.os.Message;

import com.fenvolin.qualator.buyer.presenter.ShopListPresenter;
import com.fenvolin.qualator.buyer.request.AbsBusinessRequest;
import com.fenvolin.qualator.buyer.request.FastFoodShopListRequest;
import com.fenvolin.qualator.buyer.util.AppUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * The fast food shops near the page's place, narrowed by the filters the buyer chose; a change of
 * filters starts again from the first page.
 */
public class FastFoodShopListPresenter extends ShopListPresenter<FastFoodShopListView> {
    private final Map<String, String> filters = new HashMap<>();

    public void setFilters(Map<String, String> filterParams) {
        filters.clear();
        if (filterParams != null) {
            filters.putAll(filterParams);
        }
        clearData();
        loadData();
    }

    @Override
    protected void addParams(Map<String, String> params) {
        params.putAll(filters);
    }

    @Override
    protected AbsBusinessRequest createRequest(Map<String, String> params, Message message) {
        return new FastFoodShopListRequest(AppUtil.getAppContext(), params, message);
    }

    @Override
    protected void onResult(Object response) {
        FastFoodShopListRequest.Result result = (FastFoodShopListRequest.Result) response;
        if (getView() != null) {
            getView().showFilters(result.filters);
        }
        onShops(result.shops, result.hasMore);
    }
}
