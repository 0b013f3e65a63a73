package com.jalnelix.live.pull.activity;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Scrolling to the last forecast loads the next page, one request at a time.
 */
final class ForecastScrollListener extends RecyclerView.OnScrollListener {
    private final LiveForecastActivity activity;

    ForecastScrollListener(LiveForecastActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        if (dy > 0 && !activity.isLoadingMore
                && activity.layoutManager.findLastVisibleItemPosition() >= activity.adapter.getItemCount() - 1) {
            activity.loadNextPage();
        }
    }
}
