package com.jalnelix.expcommunity.listener;

/**
 * Hears how a request to join a group (or an action that needed membership) ended. The value
 * handed to onApplySuccess is the caller's own: the group id, or the list position acted on.
 */
public interface ApplyListener {

    void onApplySuccess(int value);

    void onApplyFailed();
}
