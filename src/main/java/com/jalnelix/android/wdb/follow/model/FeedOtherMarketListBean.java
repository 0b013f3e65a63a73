package com.jalnelix.android.wdb.follow.model;

import java.io.Serializable;
import java.util.List;

/**
 * One page of a shop's other market activity cards.
 */
public class FeedOtherMarketListBean implements Serializable {
    public List<FeedMarketActivityBean> shopActivities;

    public List<FeedMarketActivityBean> getShopActivities() {
        return shopActivities;
    }
}
