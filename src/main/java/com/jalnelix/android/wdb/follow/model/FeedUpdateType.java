package com.jalnelix.android.wdb.follow.model;

/**
 * The part of a feed card that changed, handed to the adapter as the payload of a partial redraw.
 */
public enum FeedUpdateType {
    UPDATE_TWEET,
    UPDATE_AD,
    UPDATE_COMMENT,
    UPDATE_SHOP_COLLECT,
    UPDATE_SPECIAL_COLLECT,
    UPDATE_USER_COLLECT
}
