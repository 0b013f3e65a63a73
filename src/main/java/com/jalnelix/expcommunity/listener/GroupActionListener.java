package com.jalnelix.expcommunity.listener;

/**
 * A group page's list, told that the group changed (logged in, pulled down) and must reload.
 */
public interface GroupActionListener {

    void onGroupChanged(int value);
}
