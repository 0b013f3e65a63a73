package com.jalnelix.live.push.activity;

import android.view.View;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The "end reached" word shows while the list is scrolled to its last live.
 */
final class LiveListScrollListener extends RecyclerView.OnScrollListener {
    private final MyLiveListActivity activity;

    LiveListScrollListener(MyLiveListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        boolean atEnd = activity.mLiveAdapter.getItemCount() > 0
                && activity.mLayoutManager.findLastCompletelyVisibleItemPosition() >= activity.mLiveAdapter.getItemCount() - 1
                && recyclerView.canScrollVertically(-1);
        activity.mEndText.setVisibility(atEnd ? View.VISIBLE : View.GONE);
    }
}
