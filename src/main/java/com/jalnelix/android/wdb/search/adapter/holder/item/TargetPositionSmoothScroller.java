package com.jalnelix.android.wdb.search.adapter.holder.item;

import android.content.Context;

import androidx.recyclerview.widget.LinearSmoothScroller;

/**
 * Scrolls a banner pager's list to its target page, lining the page up with the list's start.
 */
public class TargetPositionSmoothScroller extends LinearSmoothScroller {

    public TargetPositionSmoothScroller(Context context) {
        super(context);
    }

    @Override
    protected int getHorizontalSnapPreference() {
        return SNAP_TO_START;
    }
}
