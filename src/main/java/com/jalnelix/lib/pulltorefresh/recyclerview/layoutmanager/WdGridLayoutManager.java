package com.jalnelix.lib.pulltorefresh.recyclerview.layoutmanager;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * The grid layout of the pull-to-refresh lists; {@link com.jalnelix.lib.pulltorefresh.recyclerview.WdRecyclerView}
 * gives it a grid divider of its span count and re-attaches its adapter when it is set.
 */
public class WdGridLayoutManager extends GridLayoutManager {

    public WdGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
