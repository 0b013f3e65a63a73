package com.jalnelix.expcommunity.listener;

/**
 * Asks the group page to show the tab of the given type (a label tapped in the list).
 */
public interface GroupTagListener {

    void onScrollPageView(int type);
}
