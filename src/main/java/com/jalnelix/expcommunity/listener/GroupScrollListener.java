/*
 * Callback reporting a scroll change of one of three kinds, plus totalDx.
 */
package com.jalnelix.expcommunity.listener;

public interface GroupScrollListener {
    enum ScrollType {
        Comment,
        ShrinkComment,
        ShrinkContent
    }

    void onScrollChanged(ScrollType type, int totalDx);
}
