package com.jalnelix.vdianpulltorefresh.defaultpulltorefresh;

/**
 * A list footer that loads the next page: shown/hidden, and set to normal, ready or loading
 * ({@link PullToRefreshView#STATE_NORMAL} and the others).
 */
public interface LoadMoreFooter extends PullToRefreshFooterView {
}
