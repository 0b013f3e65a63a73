package com.fenvolin.qualator.buyer.fragment.search;

import androidx.fragment.app.Fragment;

import com.fenvolin.qualator.buyer.model.productsearch.Navigations;
import com.fenvolin.qualator.buyer.model.productsearch.RespSearchItemResult;
import com.fenvolin.qualator.buyer.util.AppUtil;
import com.jalnelix.android.lib.protocol.thor.ThorCallback;
import com.jalnelix.android.lib.protocol.thor.ThorException;
import com.jalnelix.android.lib.protocol.thor.ThorStatus;
import com.jalnelix.vap.android.Status;

/**
 * Answer of the filter panel's search: the goods and tags found for the edited filter, and the
 * brands and categories it offers (brands only while none is picked); the filter now waits to be
 * confirmed.
 */
final class SearchItemCallback extends ThorCallback<RespSearchItemResult> {
    private final SearchFilterCategoryFragmentNew fragment;
    private final Fragment owner;

    SearchItemCallback(SearchFilterCategoryFragmentNew fragment, Fragment owner) {
        this.fragment = fragment;
        this.owner = owner;
    }

    @Override
    public void onSuccess(ThorStatus status, RespSearchItemResult result) {
        if (!owner.isAdded()) {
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

    @Override
    public void onFailure(ThorException e) {
        if (!owner.isAdded()) {
            return;
        }
        fragment.hideLoading();
        AppUtil.appDefaultToast(new Status(e.getCode(), e.getMessage(), e.getDescription()));
    }
}
