package com.fenvolin.qualator.buyer.fragment.search;

import android.view.View;

/**
 * The fold button of a filter section: the region row (3) shows or hides the hot regions, cities and
 * provinces below it; the brand row shows all its brands or the first eight.
 */
class CollapseClickListener implements View.OnClickListener {
    private final SearchFilterCategoryFragmentNew.CategoryListAdapter adapter;
    private final int position;
    private final SearchFilterCategoryFragmentNew.CategoryListAdapter.CategoryListHolder holder;

    CollapseClickListener(SearchFilterCategoryFragmentNew.CategoryListAdapter adapter, int position,
                          SearchFilterCategoryFragmentNew.CategoryListAdapter.CategoryListHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        if (position == 3) {
            SearchFilterCategoryFragmentNew fragment = adapter.getFragment();
            fragment.regionExpanded = !fragment.regionExpanded;
        } else {
            holder.collapseButton.setSelected(!holder.collapseButton.isSelected());
        }
        adapter.notifyDataSetChanged();
    }
}
