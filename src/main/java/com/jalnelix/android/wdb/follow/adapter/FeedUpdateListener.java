package com.jalnelix.android.wdb.follow.adapter;

import com.jalnelix.android.wdb.business.common.group.collect.bean.UserCollectEvent;
import com.jalnelix.android.wdb.follow.model.BaseFansTopBean;
import com.jalnelix.android.wdb.follow.model.FeedPageType;

import com.jalnelix.android.wdb.homepage.model.FeedTweetEvent;

/**
 * What a feed list hears from its cards and from other pages: shop and user follow changes, likes
 * (tweets), promotion updates and removed cards. position is the card's index, or -1 when the
 * change came from another page.
 */
public interface FeedUpdateListener {

    void removeFeed(int position);

    void onShopFollowed(String shopId, int position);

    void onShopUnfollowed(String shopId, int position);

    void onSpecialCollected(String shopId, int position);

    void onSpecialUncollected(String shopId, int position);

    void onShopFeedsRemoved(String shopId, int position);

    FeedPageType getPageType();

    void onTweetUpdated(FeedTweetEvent event, int position);

    void onAdUpdated(String feedId, BaseFansTopBean bean);

    void onUserCollectChanged(UserCollectEvent userCollectEvent, int position);
}
