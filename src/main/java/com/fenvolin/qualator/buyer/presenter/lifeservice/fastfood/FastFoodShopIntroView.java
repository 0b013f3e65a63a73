package com.fenvolin.qualator.buyer.presenter.lifeservice.fastfood;

import com.fenvolin.net.error.NetError;

/**
 * The fast food shop's introduction as FastFoodShopIntroPresenter fills it.
 */
public interface FastFoodShopIntroView {
    String getShopId();

    void showAddress(String value);

    void showShopLogo(String url);

    void showHeaderImage(String url);

    void showShopName(String shopName);

    void showNotice(String notice);

    void showDeliveryFee(double fee);

    void showOpenTime(String value);

    void showDeliveryTime(int deliveryTime);

    void showMinimumConsume(double fee);

    void onLoadSuccess();

    void onLoadError(NetError result);
}
