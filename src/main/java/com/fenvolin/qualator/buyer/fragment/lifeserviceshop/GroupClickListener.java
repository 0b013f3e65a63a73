package com.fenvolin.qualator.buyer.fragment.lifeserviceshop;

import android.view.View;
import android.widget.ExpandableListView;

/**
 * A tap on a group's title is taken, so the goods groups stay open.
 */
final class GroupClickListener implements ExpandableListView.OnGroupClickListener {
    private final LifeServiceBaseTemplate template;

    GroupClickListener(LifeServiceBaseTemplate template) {
        this.template = template;
    }

    @Override
    public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
        return template.stickyListView == parent;
    }
}
