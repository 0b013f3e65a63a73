package com.fenvolin.qualator.buyer.presenter.shop.lifeservice;

/**
 * A life-service shop page, as its cart and order presenters tell it of the cart.
 */
public interface CartCallback {
    String getShopId();

    /** The cart now holds cartItems pieces worth totalPrice. */
    void onCartChanged(int cartItems, float totalPrice);

    void onCartCleared();

    void showTotalPrice(float totalPrice);

    /** The cart's lines changed: the shown counts are to be redrawn. */
    void onDataChanged();

    /** The order's reply came. */
    void dismissLoading(boolean progress);
}
