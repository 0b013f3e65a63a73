package com.jalnelix.android.wdb.follow.model;

import java.io.Serializable;
import java.util.List;

/**
 * The buyers' experience feeds of the item a dynamic is about, one page of them, and how many
 * there are in all.
 */
public class RecFeedsByItemResponse implements Serializable {
    public List<BuyerHeartFeedFlowBean> feedDatas;
    public long totalNum;

    public List<BuyerHeartFeedFlowBean> getFeedDatas() {
        return feedDatas;
    }

    public long getTotalNum() {
        return totalNum;
    }
}
