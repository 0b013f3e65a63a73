package com.fenvolin.qualator.buyer.presenter.lifeservice.coffee;

import android.os.Looper;
import android.text.TextUtils;

import com.fenvolin.net.error.NetError;
import com.fenvolin.qualator.buyer.adapter.lifeservice.coffee.CoffeeCategoryAdapter;
import com.fenvolin.qualator.buyer.adapter.lifeservice.coffee.CoffeeGroupAdapter;
import com.fenvolin.qualator.buyer.fragment.lifeserviceshop.coffee.CoffeeShopDetailView;
import com.fenvolin.qualator.buyer.model.shop.ShopDetail;
import com.fenvolin.qualator.buyer.presenter.BasePresenter;
import com.fenvolin.qualator.buyer.request.RequestHandler;
import com.fenvolin.qualator.buyer.request.ShopDetailRequest;
import com.fenvolin.qualator.buyer.util.AppUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the coffee shop's goods once the page's view is made, into the page's category and group
 * adapters. A load after the first is a refresh.
 */
public class CoffeeShopPresenter extends BasePresenter<CoffeeShopDetailView> {

    private final CoffeeHandler handler = new CoffeeHandler();
    private CoffeeCategoryAdapter categoryAdapter;
    private CoffeeGroupAdapter groupAdapter;
    private boolean loaded;

    public CoffeeShopPresenter() {
        handler.bindTarget(this);
    }

    public void setCategoryAdapter(CoffeeCategoryAdapter categoryAdapter) {
        this.categoryAdapter = categoryAdapter;
    }

    public void setGroupAdapter(CoffeeGroupAdapter groupAdapter) {
        this.groupAdapter = groupAdapter;
    }

    @Override
    public void onViewCreated() {
        loadData();
    }

    public void loadData() {
        CoffeeShopDetailView view = getView();
        if (view == null) {
            return;
        }
        if (loaded) {
            view.onRefreshStart();
        } else {
            view.showLoading();
        }
        Map<String, String> params = new HashMap<>();
        params.put("shop_id", view.getShopId());
        new ShopDetailRequest(AppUtil.getAppContext(), params, handler.obtainMessage(1)).execute();
    }

    @Override
    public void onDestroy() {
        handler.unbindTarget();
        super.onDestroy();
    }

    void showShop(ShopDetail shop) {
        CoffeeShopDetailView view = getView();
        if (view == null) {
            return;
        }
        if (loaded) {
            view.onRefreshEnd();
        }
        loaded = true;
        if (TextUtils.isEmpty(shop.imageUrl)) {
            view.hideHeader();
        }
        categoryAdapter.setData(shop.categories);
        groupAdapter.setGroups(shop.categories, shop.commodities);
        view.onDataLoaded();
        view.onResult(true, null);
    }

    void showError(NetError error) {
        CoffeeShopDetailView view = getView();
        if (view == null) {
            return;
        }
        String message = error == null ? null : error.getErrorMessage();
        view.showToast(message);
        if (loaded) {
            // The shop already shown stays.
            view.onRefreshEnd();
        } else {
            view.onResult(false, message);
        }
    }

    private static class CoffeeHandler extends RequestHandler<CoffeeShopPresenter> {
        CoffeeHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        protected void onSuccess(int what, Object result) {
            super.onSuccess(what, result);
            if (getTarget() != null) {
                getTarget().showShop((ShopDetail) result);
            }
        }

        @Override
        protected void onFail(int what, NetError error) {
            super.onFail(what, error);
            if (getTarget() != null) {
                getTarget().showError(error);
            }
        }
    }
}
