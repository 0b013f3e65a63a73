package com.jalnelix.lib.pulltorefresh.recyclerview.listener;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Scroll callbacks of a pull-to-refresh recycler list: a RecyclerView.OnScrollListener whose
 * callbacks do nothing until overridden.
 */
public abstract class RecyclerScrollListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
    }
}
