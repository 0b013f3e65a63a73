package com.fenvolin.qualator.buyer.presenter.lifeservice.coffee;

import com.fenvolin.qualator.buyer.adapter.lifeservice.coffee.CoffeeCategoryAdapter;
import com.fenvolin.qualator.buyer.adapter.lifeservice.coffee.CoffeeGroupAdapter;
import com.fenvolin.qualator.buyer.fragment.lifeserviceshop.coffee.CoffeeShopDetailView;
import com.fenvolin.qualator.buyer.model.shop.ShopDetail;
import com.fenvolin.qualator.buyer.presenter.lifeservice.ShopGoodsPresenter;

/**
 * Loads the coffee shop's goods once the page's view is made, into the page's category and group
 * adapters.
 */
public class CoffeeShopPresenter extends ShopGoodsPresenter<CoffeeShopDetailView> {

    private CoffeeCategoryAdapter categoryAdapter;
    private CoffeeGroupAdapter groupAdapter;

    public void setCategoryAdapter(CoffeeCategoryAdapter categoryAdapter) {
        this.categoryAdapter = categoryAdapter;
    }

    public void setGroupAdapter(CoffeeGroupAdapter groupAdapter) {
        this.groupAdapter = groupAdapter;
    }

    @Override
    public void onViewCreated() {
        loadData();
    }

    @Override
    protected void showGoods(CoffeeShopDetailView view, ShopDetail shop) {
        categoryAdapter.setData(shop.categories);
        groupAdapter.setGroups(shop.categories, shop.commodities);
    }
}
