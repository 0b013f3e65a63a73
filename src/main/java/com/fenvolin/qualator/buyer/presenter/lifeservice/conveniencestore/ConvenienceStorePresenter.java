package com.fenvolin.qualator.buyer.presenter.lifeservice.conveniencestore;

import android.os.Looper;
import android.text.TextUtils;

import com.fenvolin.net.error.NetError;
import com.fenvolin.qualator.buyer.adapter.CommodityCategoryAdapter;
import com.fenvolin.qualator.buyer.adapter.lifeservice.conveniencestore.ConvenienceGroupAdapter;
import com.fenvolin.qualator.buyer.fragment.lifeserviceshop.conveniencestore.ConvenienceStoreDetailView;
import com.fenvolin.qualator.buyer.model.shop.ShopDetail;
import com.fenvolin.qualator.buyer.presenter.BasePresenter;
import com.fenvolin.qualator.buyer.request.RequestHandler;
import com.fenvolin.qualator.buyer.request.ShopDetailRequest;
import com.fenvolin.qualator.buyer.util.AppUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the convenience store's goods when the page asks, into the page's category and group
 * adapters, and has the page open every group. A load after the first is a refresh.
 */
public class ConvenienceStorePresenter extends BasePresenter<ConvenienceStoreDetailView> {

    private final StoreHandler handler = new StoreHandler();
    private CommodityCategoryAdapter categoryAdapter;
    private ConvenienceGroupAdapter groupAdapter;
    private boolean loaded;

    public ConvenienceStorePresenter() {
        handler.bindTarget(this);
    }

    public void setCategoryAdapter(CommodityCategoryAdapter categoryAdapter) {
        this.categoryAdapter = categoryAdapter;
    }

    public void setGroupAdapter(ConvenienceGroupAdapter groupAdapter) {
        this.groupAdapter = groupAdapter;
    }

    public void loadData() {
        ConvenienceStoreDetailView view = getView();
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
        ConvenienceStoreDetailView view = getView();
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
        view.expandAllGroups();
        view.onDataLoaded();
        view.onResult(true, null);
    }

    void showError(NetError error) {
        ConvenienceStoreDetailView view = getView();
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

    private static class StoreHandler extends RequestHandler<ConvenienceStorePresenter> {
        StoreHandler() {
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
