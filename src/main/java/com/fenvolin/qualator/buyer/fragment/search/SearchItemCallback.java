package com.fenvolin.qualator.buyer.fragment.search;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.fenvolin.qualator.buyer.model.productsearch.Navigations;
import com.fenvolin.qualator.buyer.model.productsearch.RespSearchItemResult;
import com.fenvolin.qualator.buyer.model.productsearch.SearchItem;
import com.fenvolin.qualator.buyer.model.productsearch.SearchItemDO;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.vap.android.Status;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of the filter panel's search: the goods and tags found for the edited filter, and the
 * brands and categories it offers (brands only while none is picked); the filter now waits to be
 * confirmed. For the older goods results ({@link SearchProductResultFragment}) it is the answer of
 * a page of goods: load type 0 (a new search) replaces the rows, another type adds the next page.
 */
final class SearchItemCallback extends ThorCallback<RespSearchItemResult> {
    private final SearchFilterCategoryFragmentNew fragment;
    private final SearchProductResultFragment resultPage;
    private final Fragment owner;
    private final int loadType;

    SearchItemCallback(SearchFilterCategoryFragmentNew fragment, Fragment owner) {
        this.fragment = fragment;
        this.resultPage = null;
        this.owner = owner;
        this.loadType = 0;
    }

    SearchItemCallback(SearchProductResultFragment resultPage, Fragment owner, int loadType) {
        this.fragment = null;
        this.resultPage = resultPage;
        this.owner = owner;
        this.loadType = loadType;
    }

    @Override
    public void onSuccess(ThorStatus status, RespSearchItemResult result) {
        if (!owner.isAdded()) {
            return;
        }
        if (resultPage != null) {
            onResults(result);
            return;
        }
        fragment.hideLoading();
        fragment.searchItems.clear();
        if (result != null && result.getViewDatas() != null) {
            fragment.searchItems.addAll(result.getViewDatas());
        }
        fragment.tags = result != null ? result.getTags() : null;
        Navigations navigations = result != null ? result.getNavigations() : null;
        if (navigations != null) {
            if (fragment.filterInfo.brands.isEmpty() && navigations.getBrands() != null) {
                fragment.brandList.clear();
                fragment.brandList.addAll(navigations.getBrands());
            }
            if (navigations.getCategories() != null) {
                fragment.categoryList.clear();
                fragment.categoryList.addAll(navigations.getCategories());
            }
        }
        fragment.pendingLoad = true;
        fragment.listAdapter.notifyDataSetChanged();
    }

    /**
     * A page of goods for the results page; fewer than a page means no more: the end footer shows.
     */
    private void onResults(RespSearchItemResult result) {
        List<SearchItemDO> found = new ArrayList<>();
        if (result != null && result.getViewDatas() != null) {
            for (SearchItem row : result.getViewDatas()) {
                if (row != null && row.getItem() != null) {
                    found.add(row.getItem());
                }
            }
        }
        if (loadType == 0) {
            resultPage.adapter.getItems().clear();
            if (resultPage.listener != null) {
                resultPage.listener.onResultsStart();
            }
        }
        resultPage.adapter.addItems(found);
        resultPage.pageIndex++;
        resultPage.trackSession.refreshIdentification();
        resultPage.hasMore = found.size() >= SearchProductResultFragment.PAGE_COUNT;
        if (resultPage.adapter.getCount() == 0) {
            resultPage.listView.onAutoLoadingFinish();
            resultPage.showEmpty();
            return;
        }
        resultPage.showList();
        resultPage.loadingInfoView.setVisibility(View.GONE);
        resultPage.listView.onRefreshComplete();
        if (resultPage.hasMore) {
            resultPage.listView.onAutoLoadingFinish();
        } else {
            resultPage.listView.onNoMoreData();
            resultPage.listView.getRefreshableView().addFooterView(resultPage.footerView);
        }
    }

    @Override
    public void onFailure(ThorException e) {
        if (!owner.isAdded()) {
            return;
        }
        Status status = new Status(e.getCode(), e.getMessage(), e.getDescription());
        if (resultPage != null) {
            resultPage.listView.onRefreshComplete();
            if (loadType == 0) {
                resultPage.showError(status);
            } else {
                resultPage.listView.onLoadMoreFailed();
                AppUtil.appDefaultToast(status);
            }
            return;
        }
        fragment.hideLoading();
        AppUtil.appDefaultToast(status);
    }
}
