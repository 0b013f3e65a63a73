package com.jalnelix.android.wdb.follow.model;

import java.io.Serializable;
import java.util.List;

/**
 * The items of a feed, as the multiple-item dialog lists them.
 */
public class ListFeedItemsResult implements Serializable {
    public List<FollowCommodityBean> items;

    public List<FollowCommodityBean> getItems() {
        return items;
    }
}
