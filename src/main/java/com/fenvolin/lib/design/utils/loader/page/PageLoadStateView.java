package com.fenvolin.lib.design.utils.loader.page;

/**
 * A footer showing the paging state of a {@link PageLoader}, in the states of the older page
 * footers: default, idle, loading, end (all loaded) and "load more" (waiting for a click).
 */
public interface PageLoadStateView {

    void setPageLoader(PageLoader pageLoader);

    /** The state before anything was loaded. */
    void showDefault();

    void showIdle();

    void showLoading();

    /** Everything is loaded. */
    void showEnd();

    /** More can be loaded on a click. */
    void showLoadMore();
}
