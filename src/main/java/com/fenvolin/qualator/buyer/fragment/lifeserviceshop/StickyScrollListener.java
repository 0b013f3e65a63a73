package com.fenvolin.qualator.buyer.fragment.lifeserviceshop;

import com.fenvolin.qualator.buyer.adapter.CommodityCategoryAdapter;
import com.fenvolin.qualator.buyer.widget.stickyHeaderList.StickyHeaderExpandableListView;

/**
 * As the goods list scrolls to another group, its category is marked and shown in the category list.
 */
final class StickyScrollListener implements StickyHeaderExpandableListView.OnStickyScrollListener {
    private final LifeServiceBaseTemplate template;

    StickyScrollListener(LifeServiceBaseTemplate template) {
        this.template = template;
    }

    @Override
    public void onStickyGroupChanged(int groupPosition) {
        CommodityCategoryAdapter adapter = template.getCategoryAdapter();
        if (adapter == null || adapter.getSelectedPosition() == groupPosition) {
            return;
        }
        adapter.setSelectedPosition(groupPosition);
        adapter.notifyDataSetChanged();
        template.categoryListView.smoothScrollToPosition(groupPosition);
    }
}
