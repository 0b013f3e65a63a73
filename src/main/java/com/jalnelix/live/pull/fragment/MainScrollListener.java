package com.jalnelix.live.pull.fragment;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The "end reached" word shows while the loaded home is scrolled to its last row.
 */
final class MainScrollListener extends RecyclerView.OnScrollListener {
    private final LiveMainFragment fragment;

    MainScrollListener(LiveMainFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        boolean atEnd = fragment.isLoaded
                && fragment.layoutManager.findLastCompletelyVisibleItemPosition() >= fragment.adapter.getItemCount() - 1
                && recyclerView.canScrollVertically(-1);
        fragment.endText.setVisibility(atEnd ? View.VISIBLE : View.GONE);
    }
}
