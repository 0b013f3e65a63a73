package com.fenvolin.qualator.buyer.fragment.lifeserviceshop.coffee;

import com.fenvolin.qualator.buyer.presenter.lifeservice.ShopGoodsView;

/**
 * The coffee shop page, as its presenter drives it.
 */
public interface CoffeeShopDetailView extends ShopGoodsView {
}
