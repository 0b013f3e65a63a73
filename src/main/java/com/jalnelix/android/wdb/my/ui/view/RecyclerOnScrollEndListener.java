/*
 * Calls onScrollEnd when scrolling stops with the last item fully visible, but only if the most
 * recent scroll movement was downward. The list must use a LinearLayoutManager or a subclass of
 * it, because the cast fails otherwise.
 */
package com.jalnelix.android.wdb.my.ui.view;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class RecyclerOnScrollEndListener extends RecyclerView.OnScrollListener {
    private boolean scrolledDown = false;

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            if (layoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1 && scrolledDown) {
                onScrollEnd();
            }
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // This is overwritten on every scroll callback, so only the final movement before the list
        // goes idle counts.
        scrolledDown = dy > 0;
    }

    public abstract void onScrollEnd();
}
