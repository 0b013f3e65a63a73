package com.fenvolin.qualator.buyer.presenter.lifeservice.conveniencestore;

import com.fenvolin.qualator.buyer.adapter.CommodityCategoryAdapter;
import com.fenvolin.qualator.buyer.adapter.lifeservice.conveniencestore.ConvenienceGroupAdapter;
import com.fenvolin.qualator.buyer.fragment.lifeserviceshop.conveniencestore.ConvenienceStoreDetailView;
import com.fenvolin.qualator.buyer.model.shop.ShopDetail;
import com.fenvolin.qualator.buyer.presenter.lifeservice.ShopGoodsPresenter;

/**
 * Loads the convenience store's goods when the page asks, into the page's category and group
 * adapters, and has the page open every group.
 */
public class ConvenienceStorePresenter extends ShopGoodsPresenter<ConvenienceStoreDetailView> {

    private CommodityCategoryAdapter categoryAdapter;
    private ConvenienceGroupAdapter groupAdapter;

    public void setCategoryAdapter(CommodityCategoryAdapter categoryAdapter) {
        this.categoryAdapter = categoryAdapter;
    }

    public void setGroupAdapter(ConvenienceGroupAdapter groupAdapter) {
        this.groupAdapter = groupAdapter;
    }

    @Override
    protected void showGoods(ConvenienceStoreDetailView view, ShopDetail shop) {
        categoryAdapter.setData(shop.categories);
        groupAdapter.setGroups(shop.categories, shop.commodities);
        view.expandAllGroups();
    }
}
