package melrelor.listener2;

import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.jalnelix.lib.pulltorefresh.recyclerview.listener.ScrollRecycleListener;

/**
 * FeedList Scroll Listener
 */

public abstract class ScrollLoadListener implements ScrollRecycleListener {
    private int pageIndex, maxItemCount;
    private int lastItemCount;
    private boolean hasMore;
    private boolean paused;

    private final LinearLayoutManager layoutManager;

    public ScrollLoadListener(LinearLayoutManager layoutManager) {
        pageIndex = 0;
        maxItemCount = 0;
        hasMore = true;
        paused = false;
        this.layoutManager = layoutManager;
    }

    /**
     * whether to auto load more
     *
     * @param paused paused
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Reset
     */
    public void reset() {
        // Page index, item count high-water mark, hasMore and the pause flag return to their
        // initial values.
        pageIndex = 0;
        maxItemCount = 0;
        hasMore = true;
        paused = false;
    }

    /**
     * 设置为 false 后，滑动到接近底部时会触发加载更多
     *
     * @param hasMore hasMore
     */
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    @Override
    public void onScrollStateChanged(ViewGroup recyclerView, int scrollState) {
    }

    @Override
    public void onScroll(ViewGroup recyclerView, int firstVisibleItem, int lastVisibleItem) {
        // While paused, even item count tracking is skipped.
        if (paused) {
            return;
        }

        lastItemCount = layoutManager.getItemCount();
        if (hasMore && lastItemCount > maxItemCount) {
            maxItemCount = lastItemCount;
        }

        //距离底部不超过 4 个 item 时，开始加载更多
        if (!hasMore && lastItemCount - lastVisibleItem <= 4) {
            // Loading fires only when hasMore is false and the last visible item is within 4 of
            // the item count. With 20 items and last visible 16, 20 - 16 = 4, so page pageIndex +
            // 1 loads. hasMore then turns true, so it won't fire again until setHasMore(false).
            pageIndex++;
            onLoadMore(pageIndex);
            hasMore = true;
        }
    }

    /**
     * Load More Content
     *
     * @param pageIndex pageIndex
     */
    public abstract void onLoadMore(int pageIndex);
}
