package com.fenvolin.qualator.buyer.presenter.lifeservice;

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
 * Loads a service shop's goods and hands them to the page's adapters ({@link #showGoods}). A load
 * after the first is a refresh: the shown shop stays while it runs.
 */
public abstract class ShopGoodsPresenter<V extends ShopGoodsView> extends BasePresenter<V> {

    private final GoodsHandler handler = new GoodsHandler();
    private boolean loaded;

    protected ShopGoodsPresenter() {
        handler.bindTarget(this);
    }

    public void loadData() {
        V view = getView();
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

    /** Fills the page's category list and goods groups from the shop. */
    protected abstract void showGoods(V view, ShopDetail shop);

    void showShop(ShopDetail shop) {
        V view = getView();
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
        showGoods(view, shop);
        view.onDataLoaded();
        view.onResult(true, null);
    }

    void showError(NetError error) {
        V view = getView();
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

    private static class GoodsHandler extends RequestHandler<ShopGoodsPresenter<?>> {
        GoodsHandler() {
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
