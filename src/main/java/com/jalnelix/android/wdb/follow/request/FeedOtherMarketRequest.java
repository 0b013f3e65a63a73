package com.jalnelix.android.wdb.follow.request;

/**
 * One page of a shop's other activities, leaving out the feed being shown.
 */
public class FeedOtherMarketRequest extends FollowBasePageRequest {
    public long excludeFeedId;
    public String shopId;

    public void setExcludeFeedId(long excludeFeedId) {
        this.excludeFeedId = excludeFeedId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }
}
