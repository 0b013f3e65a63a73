package com.jalnelix.android.wdb.follow.model;

/**
 * The page a feed list is shown on: the follow tab's list or the cards under a dynamic's detail.
 */
public enum FeedPageType {
    ATTENTION,
    DYNAMIC_DETAIL
}
