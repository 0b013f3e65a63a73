package com.jalnelix.expcommunity.listener;

import com.jalnelix.lib.pulltorefresh.base.listener.OnRefreshListener;

/**
 * Hears the member list of a group and its header: a row changed the membership (the list
 * reloads), the header was tapped or changed, or more members are wanted. Pulling the list turns
 * into the header's refresh (down) and loading more (up).
 */
public interface MemberListener extends OnRefreshListener {

    void onItemRefresh(int position);

    void onHeadClick();

    void onRefreshHead();

    void onLoadMore();

    @Override
    default void onPullDownToRefresh() {
        onRefreshHead();
    }

    @Override
    default void onPullUpToRefresh() {
        onLoadMore();
    }
}
