package com.jalnelix.android.wdb.melrelor.lottery;

/**
 * The viewing session the lottery entry follows: while it is not active the controller drops the
 * pending requests and hides the entry.
 */
public interface LiveSession {
    boolean isActive();
}
