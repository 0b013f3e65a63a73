/*
 * Convenience store detail page built on LifeServiceBaseTemplate. The base class's factory hooks
 * create a category adapter and a group adapter. A ConvenienceStorePresenter is registered as a
 * plugin and attached to this view, and bindAdapters passes both adapters to it. onExtraInit asks
 * that presenter to load data, so it must exist by then. The header is hidden and search is off,
 * the view callbacks forward to base class helpers, and expandAllGroups opens the list groups on
 * request.
 */
package com.fenvolin.qualator.buyer.fragment.lifeserviceshop.conveniencestore;

import android.view.View;
import android.widget.LinearLayout;

import com.fenvolin.qualator.buyer.adapter.CommodityCategoryAdapter;
import com.fenvolin.qualator.buyer.adapter.CommodityExpandableAdapter;
import com.fenvolin.qualator.buyer.adapter.lifeservice.conveniencestore.ConvenienceCategoryAdapter;
import com.fenvolin.qualator.buyer.adapter.lifeservice.conveniencestore.ConvenienceGroupAdapter;
import com.fenvolin.qualator.buyer.fragment.lifeserviceshop.LifeServiceBaseTemplate;
import com.fenvolin.qualator.buyer.presenter.lifeservice.conveniencestore.ConvenienceStorePresenter;

import java.util.List;

public class ConvenienceStoreDetailTemplate extends LifeServiceBaseTemplate implements ConvenienceStoreDetailView {

    /**
     * Holds the ConvenienceStorePresenter created in addPlugins; bindAdapters and onExtraInit both
     * dereference it, so addPlugins must run before either.
     */
    private ConvenienceStorePresenter storeCategoryAdapter;

    /**
     * Declared with the base adapter type but filled with a ConvenienceCategoryAdapter by
     * createCategoryAdapter.
     */
    private CommodityCategoryAdapter storeCategoryListAdapter;
    private ConvenienceGroupAdapter storeGroupAdapter;

    @Override
    protected boolean isSearchEnabled() {
        return false;
    }

    @Override
    protected CommodityCategoryAdapter createCategoryAdapter() {
        storeCategoryListAdapter = new ConvenienceCategoryAdapter(getActivity());
        return storeCategoryListAdapter;
    }

    @Override
    protected CommodityExpandableAdapter createGroupAdapter() {
        storeGroupAdapter = new ConvenienceGroupAdapter(getActivity());
        return storeGroupAdapter;
    }

    @Override
    protected CommodityCategoryAdapter getCategoryAdapter() {
        return storeCategoryListAdapter;
    }

    @Override
    protected void addPlugins(List plugins) {
        super.addPlugins(plugins);
        storeCategoryAdapter = new ConvenienceStorePresenter();
        storeCategoryAdapter.attachView(this);
        plugins.add(storeCategoryAdapter);
    }

    @Override
    public void showLoading() {
        showLoadingView();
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
        // Only reveals the content; opening the groups is left to expandAllGroups.
        showContentView();
    }

    @Override
    public void hideHeader() {
        // Same collapse as the other templates: weight 0, then GONE, and nothing happens if the
        // header has no layout params.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) headerView.getLayoutParams();
        if (params != null) {
            params.weight = 0;
            headerView.setLayoutParams(params);
            headerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void expandAllGroups() {
        // Reads getGroupCount() from storeGroupAdapter, so createGroupAdapter must have run;
        // groups that are already open are skipped.
        for (int i = 0; i < storeGroupAdapter.getGroupCount(); i++) {
            if (!commodityListView.isGroupExpanded(i)) {
                commodityListView.expandGroup(i);
            }
        }
    }

    @Override
    public void showToast(String error) {
        showToastText(error);
    }

    @Override
    protected void bindAdapters() {
        super.bindAdapters();
        // Hands over the adapters built by the factory hooks, which must have run before this
        // point for non-null values to be passed.
        storeCategoryAdapter.setCategoryAdapter(storeCategoryListAdapter);
        storeCategoryAdapter.setGroupAdapter(storeGroupAdapter);
    }

    @Override
    protected boolean isHeaderHidden() {
        return true;
    }

    @Override
    protected void onExtraInit() {
        // The data load is started here, during the base class's initialization.
        storeCategoryAdapter.loadData();
    }
}
