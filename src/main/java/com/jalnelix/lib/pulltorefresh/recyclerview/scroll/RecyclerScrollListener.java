package com.jalnelix.lib.pulltorefresh.recyclerview.scroll;

/**
 * The scroll listener under the package some pages import it from; see
 * {@link com.jalnelix.lib.pulltorefresh.recyclerview.listener.RecyclerScrollListener}. It also knows
 * whether the list's last page is loaded, and hears a scroll state that its page reports itself.
 */
public abstract class RecyclerScrollListener
        extends com.jalnelix.lib.pulltorefresh.recyclerview.listener.RecyclerScrollListener {
    private boolean lastPage;

    /** A new first page: more may follow. */
    public void reset() {
        lastPage = false;
    }

    public void setLastPage(boolean lastPage) {
        this.lastPage = lastPage;
    }

    public boolean isLastPage() {
        return lastPage;
    }

    /** The scroll state as the page reports it, e.g. idle after it moved the list itself. */
    public abstract void onScrollStateChanged(int newState);
}
