package com.fenvolin.qualator.buyer.fragment.search;

import android.text.TextUtils;
import android.view.View;

import com.fenvolin.qualator.buyer.model.SearchFilterInfo;
import com.fenvolin.qualator.buyer.model.productsearch.KeyValue;

import java.util.ArrayList;

/**
 * A cell of the filter panel: picks its entry in the edited filter, or drops it when it is picked
 * (one brand, one category, features by key, one place of each kind), and searches again with the
 * new filter. The locate cell of the region row locates again instead.
 */
class GridItemClickListener implements View.OnClickListener {
    private final SearchFilterCategoryFragmentNew.CategoryGridAdapter adapter;
    private final int position;
    private final SearchFilterCategoryFragmentNew.CategoryGridAdapter.GridItemHolder holder;

    GridItemClickListener(SearchFilterCategoryFragmentNew.CategoryGridAdapter adapter, int position,
                          SearchFilterCategoryFragmentNew.CategoryGridAdapter.GridItemHolder holder) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        FilterItemTag tag = (FilterItemTag) holder.text.getTag();
        if (tag == null || tag.getItem() == null || !holder.text.isEnabled()) {
            return;
        }
        SearchFilterCategoryFragmentNew fragment = adapter.getFragment();
        SearchFilterInfo filter = fragment.filterInfo;
        KeyValue item = tag.getItem();
        String value = item.getValue();
        switch (tag.getMode()) {
            case 0:
                pickOne(filter.brands, item);
                break;
            case 1:
                toggleByKey(filter.wdFeatures, item);
                break;
            case 2:
                pickOne(filter.itemCategoryIds, item);
                break;
            case 3:
                if ("4".equals(item.getKey())) {
                    filter.area = null;
                } else if ("5".equals(item.getKey())) {
                    filter.city = null;
                } else if ("6".equals(item.getKey())) {
                    filter.province = null;
                } else if ("7".equals(item.getKey())) {
                    filter.country = null;
                } else if (position == adapter.getCount() - 1 && adapter.getCount() > 1) {
                    // The last cell of the row is the locate cell.
                    fragment.requestLocation();
                    return;
                } else {
                    filter.city = TextUtils.equals(filter.city, value) ? null : value;
                }
                break;
            case 4:
                filter.area = TextUtils.equals(filter.area, value) ? null : value;
                break;
            case 5:
                filter.city = TextUtils.equals(filter.city, value) ? null : value;
                break;
            case 6:
                filter.province = TextUtils.equals(filter.province, value) ? null : value;
                break;
            default:
                return;
        }
        fragment.listAdapter.notifyDataSetChanged();
        fragment.searchItems(filter);
    }

    private static void pickOne(ArrayList<KeyValue> picked, KeyValue item) {
        boolean wasPicked = !picked.isEmpty();
        picked.clear();
        if (!wasPicked) {
            picked.add(item);
        }
    }

    private static void toggleByKey(ArrayList<KeyValue> picked, KeyValue item) {
        for (int i = 0; i < picked.size(); i++) {
            if (TextUtils.equals(picked.get(i).getKey(), item.getKey())) {
                picked.remove(i);
                return;
            }
        }
        picked.add(item);
    }
}
