/*
 * Coffee shop detail page built on LifeServiceBaseTemplate. The base class's factory hooks create
 * a coffee category adapter and a coffee group adapter. A CoffeeShopPresenter is registered as a
 * plugin and attached to this view. bindAdapters then hands both adapters to that presenter. The
 * presenter drives the page through the view callbacks, which forward to the base class's loading,
 * refreshing, result and content helpers, and the header stays visible with search turned off.
 */
package com.fenvolin.qualator.buyer.fragment.lifeserviceshop.coffee;

import android.view.View;
import android.widget.LinearLayout;

import com.fenvolin.qualator.buyer.adapter.CommodityCategoryAdapter;
import com.fenvolin.qualator.buyer.adapter.CommodityExpandableAdapter;
import com.fenvolin.qualator.buyer.adapter.lifeservice.coffee.CoffeeCategoryAdapter;
import com.fenvolin.qualator.buyer.adapter.lifeservice.coffee.CoffeeGroupAdapter;
import com.fenvolin.qualator.buyer.fragment.lifeserviceshop.LifeServiceBaseTemplate;
import com.fenvolin.qualator.buyer.presenter.lifeservice.coffee.CoffeeShopPresenter;

import java.util.List;

public class CoffeeShopDetailTemplate extends LifeServiceBaseTemplate implements CoffeeShopDetailView {

    private CoffeeGroupAdapter coffeeGroupAdapter;
    private CoffeeCategoryAdapter coffeeCategoryAdapter;
    /**
     * Set in addPlugins; bindAdapters calls into it, so addPlugins must run first or that call
     * throws a NullPointerException.
     */
    private CoffeeShopPresenter coffeeShopPlugin;

    @Override
    protected void addPlugins(List plugins) {
        super.addPlugins(plugins);
        // Attached to this fragment as its view, then added to the shared list after whatever
        // plugins the base class added.
        coffeeShopPlugin = new CoffeeShopPresenter();
        coffeeShopPlugin.attachView(this);
        plugins.add(coffeeShopPlugin);
    }

    @Override
    protected void bindAdapters() {
        super.bindAdapters();
        // Passes the instances stored by createCategoryAdapter and createGroupAdapter; if those
        // hooks have not run yet, null is passed.
        coffeeShopPlugin.setCategoryAdapter(coffeeCategoryAdapter);
        coffeeShopPlugin.setGroupAdapter(coffeeGroupAdapter);
    }

    @Override
    protected boolean isHeaderHidden() {
        return false;
    }

    @Override
    public void showLoading() {
        showLoadingView();
    }

    /**
     * No extra start-up work here, so nothing in this class starts a data load.
     */
    @Override
    protected void onExtraInit() {
    }

    @Override
    public void onRefreshStart() {
        showRefreshing();
    }

    @Override
    public void onRefreshEnd() {
        hideRefreshing();
    }

    @Override
    public void onResult(boolean isSuccess, String msg) {
        showResult(isSuccess, msg);
    }

    @Override
    public void onDataLoaded() {
        // Expand every group once the data is in
        if (coffeeGroupAdapter != null) {
            // Groups already open are skipped; with 3 groups where group 1 is open, only groups 0
            // and 2 are expanded.
            for (int i = 0; i < coffeeGroupAdapter.getGroupCount(); i++) {
                if (!commodityListView.isGroupExpanded(i)) {
                    commodityListView.expandGroup(i);
                }
            }
        }
        showContentView();
    }

    @Override
    public void showToast(String errorMsg) {
        showToastText(errorMsg);
    }

    @Override
    public void hideHeader() {
        // The cast requires the header to sit in a LinearLayout; weight 0 stops it taking a share
        // of the parent's space, and with null params the header is left untouched.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerView.getLayoutParams();
        if (params != null) {
            params.weight = 0;
            headerView.setLayoutParams(params);
            headerView.setVisibility(View.GONE);
        }
    }

    @Override
    protected boolean isSearchEnabled() {
        return false;
    }

    @Override
    protected CommodityCategoryAdapter createCategoryAdapter() {
        // The typed reference lets bindAdapters and getCategoryAdapter use the same instance the
        // base class received.
        coffeeCategoryAdapter = new CoffeeCategoryAdapter(getActivity());
        return coffeeCategoryAdapter;
    }

    @Override
    protected CommodityExpandableAdapter createGroupAdapter() {
        coffeeGroupAdapter = new CoffeeGroupAdapter(getActivity());
        return coffeeGroupAdapter;
    }

    @Override
    protected CommodityCategoryAdapter getCategoryAdapter() {
        return coffeeCategoryAdapter;
    }
}
