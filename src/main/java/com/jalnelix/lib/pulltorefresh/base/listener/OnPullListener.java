package com.jalnelix.lib.pulltorefresh.base.listener;

/**
 * Told when the list was pulled past its end (to load the next page).
 */
public interface OnPullListener {
    void onPullToEnd();
}
