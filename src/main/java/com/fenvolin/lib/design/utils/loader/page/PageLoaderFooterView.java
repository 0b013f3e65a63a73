package com.fenvolin.lib.design.utils.loader.page;

/**
 * A list footer driven by a {@link PageLoader}: one method per load state. Footer views handed
 * to {@link PageLoader.Builder2#setFooterView(android.view.View)} must implement it.
 */
public interface PageLoaderFooterView {

    void setPageLoader(PageLoader pageLoader);

    /** A page is being loaded. */
    void showLoading();

    /** There is nothing (more) to load. */
    void showEmpty();

    /** Loading failed; a click on the footer retries. */
    void showError();

    /** Waiting for the next load. */
    void showIdle();

    /** No load state to show. */
    void hide();
}
