package com.jalnelix.android.wdb.follow.model;

import java.io.Serializable;
import java.util.List;

/**
 * A shop's promotion activity as a market card shows it: its id and type, its text, the items in
 * it and the page it opens.
 */
public class FeedMarketPromotionInfo implements Serializable {
    public long activityId;
    public int newType;
    public String desc;
    public String itemDesc;
    public int itemCount;
    public List<FollowCommodityBean> itemList;
    public String redirectUrl;
    /**
     * True when the activity covers the whole shop rather than some items.
     */
    public boolean shopActivity;

    public long getActivityId() {
        return activityId;
    }

    public int getNewType() {
        return newType;
    }

    public String getDesc() {
        return desc;
    }

    public String getItemDesc() {
        return itemDesc;
    }

    public int getItemCount() {
        return itemCount;
    }

    public List<FollowCommodityBean> getItemList() {
        return itemList;
    }

    public String getRedirectUrl() {
        return redirectUrl;
    }

    public boolean isShopActivity() {
        return shopActivity;
    }

    /**
     * An item activity with exactly one item shows that item on its own.
     */
    public boolean isShowSingleItemView() {
        return !shopActivity && itemList != null && itemList.size() == 1;
    }
}
