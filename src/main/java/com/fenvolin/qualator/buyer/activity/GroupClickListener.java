package com.fenvolin.qualator.buyer.activity;

import android.view.View;
import android.widget.ExpandableListView;

/**
 * A tap on a housework category's title is taken, so the categories stay open.
 */
final class GroupClickListener implements ExpandableListView.OnGroupClickListener {
    private final HouseWorkListActivity page;

    GroupClickListener(HouseWorkListActivity page) {
        this.page = page;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        return page.listService == parent;
    }
}
