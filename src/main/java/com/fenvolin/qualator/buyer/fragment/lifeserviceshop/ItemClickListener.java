package com.fenvolin.qualator.buyer.fragment.lifeserviceshop;

import android.view.View;
import android.widget.AdapterView;

import com.fenvolin.qualator.buyer.adapter.CommodityCategoryAdapter;

/**
 * A tapped category is marked and the goods list goes to its group.
 */
final class ItemClickListener implements AdapterView.OnItemClickListener {
    private final LifeServiceBaseTemplate template;

    ItemClickListener(LifeServiceBaseTemplate template) {
        this.template = template;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CommodityCategoryAdapter adapter = template.getCategoryAdapter();
        // The blank footer after the last category is no category.
        if (adapter == null || position >= adapter.getCount()) {
            return;
        }
        adapter.setSelectedPosition(position);
        adapter.notifyDataSetChanged();
        template.stickyListView.setSelectedGroup(position);
    }
}
