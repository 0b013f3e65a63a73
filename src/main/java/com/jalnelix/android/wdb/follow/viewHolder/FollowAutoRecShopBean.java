package com.jalnelix.android.wdb.follow.viewHolder;

import com.jalnelix.android.wdb.follow.model.BaseFollowCardFeedBean;
import com.jalnelix.android.wdb.follow.model.FeedAutoRecShopContent;

/**
 * The auto-recommend card (type 500) of a shop: its items with notes about them.
 */
public class FollowAutoRecShopBean extends BaseFollowCardFeedBean<FeedAutoRecShopContent> {
}
