/*
 * Wraps the list of daily collection cards, already typed as SingleCollectModel.
 */
package com.fenvolin.qualator.buyer.model.feed;

import java.util.List;

public class FeedDailyCollectListBean {
    public List<SingleCollectModel> feedDatas;
}
