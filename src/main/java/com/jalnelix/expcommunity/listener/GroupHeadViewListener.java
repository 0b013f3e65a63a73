/*
 * Callback asking a group header view to refresh, tagged with one of four change kinds.
 */
package com.jalnelix.expcommunity.listener;

public interface GroupHeadViewListener {
    enum RefreshWhat {
        CONTENT_MEMBER_LESS,
        CONTENT_MSG_LESS,
        CONTENT_MEMBER_ADD,
        CONTENT_MSG_ADD
    }

    void onRefreshHeadView(RefreshWhat what);
}
