package com.fenvolin.lib.design.utils.loader.page;

/**
 * The load listener of a {@link PageLoader}: asked to reload from the first page when the user
 * pulls to refresh, and to load the next page when the list nears its end. The caller reports
 * the outcome back through {@link PageLoader#setLoadState(int)} and
 * {@link PageLoader#setRefreshState(int)}.
 */
public interface RenderLoop {

    /** Reload from the first page. */
    void onRefresh();

    /** Load page number page (counted from 1). */
    void onLoadMore(int page);
}
