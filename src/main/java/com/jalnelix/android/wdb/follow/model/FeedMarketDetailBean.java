package com.jalnelix.android.wdb.follow.model;

import java.io.Serializable;

/**
 * The detail of a market activity feed: the activity with a page of its items, and its shop.
 */
public class FeedMarketDetailBean implements Serializable {
    public FeedMarketPromotionInfo activityInfo;
    public FollowBaseShopBean shopInfo;

    public FeedMarketPromotionInfo getActivityInfo() {
        return activityInfo;
    }

    public FollowBaseShopBean getShopInfo() {
        return shopInfo;
    }

    public boolean isItemListEmpty() {
        return activityInfo == null || activityInfo.itemList == null || activityInfo.itemList.isEmpty();
    }
}
