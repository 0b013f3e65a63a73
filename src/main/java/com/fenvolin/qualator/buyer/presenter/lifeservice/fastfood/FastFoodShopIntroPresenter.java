package com.fenvolin.qualator.buyer.presenter.lifeservice.fastfood;

import android.os.Looper;

import com.fenvolin.net.error.NetError;
import com.fenvolin.qualator.buyer.model.fastfood.FastFoodShopDetail;
import com.fenvolin.qualator.buyer.presenter.BasePresenter;
import com.fenvolin.qualator.buyer.request.FastFoodShopIntroRequest;
import com.fenvolin.qualator.buyer.request.RequestHandler;
import com.fenvolin.qualator.buyer.util.AppUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Loads the introduction of the view's shop and hands each part to the view.
 */
public class FastFoodShopIntroPresenter extends BasePresenter<FastFoodShopIntroView> {

    private final IntroHandler handler = new IntroHandler();

    public FastFoodShopIntroPresenter() {
        handler.bindTarget(this);
    }

    public void loadData() {
        FastFoodShopIntroView view = getView();
        if (view == null) {
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("shop_id", view.getShopId());
        new FastFoodShopIntroRequest(AppUtil.getAppContext(), params, handler.obtainMessage(1)).execute();
    }

    @Override
    public void onDestroy() {
        handler.unbindTarget();
        super.onDestroy();
    }

    void showDetail(FastFoodShopDetail detail) {
        FastFoodShopIntroView view = getView();
        if (view == null) {
            return;
        }
        view.showShopName(detail.shopName);
        view.showShopLogo(detail.logo);
        view.showHeaderImage(detail.imageUrl);
        view.showAddress(detail.address);
        view.showNotice(detail.notice);
        view.showDeliveryFee(detail.deliveryFee);
        view.showMinimumConsume(detail.minimumConsume);
        view.showDeliveryTime(detail.deliveryTime);
        view.showOpenTime(detail.openTime);
        view.onLoadSuccess();
    }

    void showError(NetError error) {
        if (getView() != null) {
            getView().onLoadError(error);
        }
    }

    private static class IntroHandler extends RequestHandler<FastFoodShopIntroPresenter> {
        IntroHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        protected void onSuccess(int what, Object result) {
            super.onSuccess(what, result);
            if (getTarget() != null) {
                getTarget().showDetail((FastFoodShopDetail) result);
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
