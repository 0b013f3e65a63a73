package com.fenvolin.qualator.buyer.fragment.lifeserviceshop.conveniencestore;

import com.fenvolin.qualator.buyer.presenter.lifeservice.ShopGoodsView;

/**
 * The convenience store page, as its presenter drives it.
 */
public interface ConvenienceStoreDetailView extends ShopGoodsView {
    void expandAllGroups();
}
