package com.jalnelix.android.lib.ut;

/**
 * Marks a page that takes part in the refreshing of its tracking data.
 */
public interface UTRefreshListener {
}
