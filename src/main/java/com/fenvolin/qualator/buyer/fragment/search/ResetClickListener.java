package com.fenvolin.qualator.buyer.fragment.search;

import android.view.View;

import com.fenvolin.qualator.buyer.model.SearchFilterInfo;

/**
 * The panel's reset button: drops every brand, feature, category and place picked, and searches
 * again with the filter left.
 */
class ResetClickListener implements View.OnClickListener {
    private final SearchFilterCategoryFragmentNew fragment;

    ResetClickListener(SearchFilterCategoryFragmentNew fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        SearchFilterInfo filter = fragment.filterInfo;
        filter.brands.clear();
        filter.wdFeatures.clear();
        filter.itemCategoryIds.clear();
        filter.area = null;
        filter.city = null;
        filter.province = null;
        filter.country = null;
        fragment.listAdapter.notifyDataSetChanged();
        fragment.searchItems(filter);
    }
}
