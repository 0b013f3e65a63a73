package com.fenvolin.qualator.buyer.presenter.lifeservice.fastfood;

import android.os.Looper;
import android.text.TextUtils;

import com.fenvolin.net.error.NetError;
import com.fenvolin.qualator.buyer.model.shop.ShopDetail;
import com.fenvolin.qualator.buyer.presenter.BasePresenter;
import com.fenvolin.qualator.buyer.request.RequestHandler;
import com.fenvolin.qualator.buyer.request.ShopDetailRequest;
import com.fenvolin.qualator.buyer.util.AppUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the view's fast food shop with its goods, and fills the view's category list and goods
 * groups. A load after the first is a refresh: the shown shop stays while it runs.
 */
public class FastFoodShopPresenter extends BasePresenter<FastFoodShopView> {

    private final ShopHandler handler = new ShopHandler();
    private boolean loaded;

    public FastFoodShopPresenter() {
        handler.bindTarget(this);
    }

    public void loadShopData() {
        FastFoodShopView view = getView();
        if (view == null) {
            return;
        }
        if (loaded) {
            view.onRefreshStart();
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
        FastFoodShopView view = getView();
        if (view == null) {
            return;
        }
        boolean refresh = loaded;
        loaded = true;
        view.onShopLoaded(shop);
        if (TextUtils.isEmpty(shop.imageUrl)) {
            view.hideHeader();
        }
        view.getCommodityCategoryAdapter().setData(shop.categories);
        view.getGroupAdapter().setGroups(shop.categories, shop.commodities);
        if (shop.categories.isEmpty()) {
            view.showEmptyState();
        } else {
            view.expandAllGroups();
        }
        if (refresh) {
            view.onRefreshEnd();
        }
        view.onDataLoaded();
        view.onResult(true, null);
    }

    void showError(NetError error) {
        FastFoodShopView view = getView();
        if (view == null) {
            return;
        }
        String message = error == null ? null : error.getErrorMessage();
        if (loaded) {
            // The shop already shown stays; only the message tells of the failed refresh.
            view.onRefreshEnd();
            view.showToast(message);
        } else {
            view.showErrorToast(message);
            view.showEmptyState();
            view.onDataLoaded();
        }
        view.onResult(false, message);
    }

    private static class ShopHandler extends RequestHandler<FastFoodShopPresenter> {
        ShopHandler() {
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
