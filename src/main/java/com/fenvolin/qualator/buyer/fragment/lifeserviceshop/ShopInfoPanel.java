package com.fenvolin.qualator.buyer.fragment.lifeserviceshop;

import com.fenvolin.qualator.buyer.model.shop.ShopDetail;

/**
 * A shop template's shop information over the cart: its notice and the least an order must cost.
 */
public class ShopInfoPanel {
    private final LifeServiceCartCallback callback;

    ShopInfoPanel(LifeServiceCartCallback callback) {
        this.callback = callback;
    }

    public void bind(ShopDetail shop) {
        callback.showNotice(shop.notice);
        callback.showStartPrice((float) shop.minimumConsume);
    }
}
