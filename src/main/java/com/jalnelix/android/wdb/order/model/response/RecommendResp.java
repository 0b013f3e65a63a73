package com.jalnelix.android.wdb.order.model.response;

import com.jalnelix.android.wdb.business.common.recommend.model.response.filter.FilterItemInfo;

import java.io.Serializable;
import java.util.List;

/**
 * A page of "guess you like" goods for the order pages, with the filter card to insert among them.
 */
public class RecommendResp implements Serializable {
    public List<OrderRecommendItemModel> items;
    public boolean lastPage;
    public long showSimilarItemsTime;
    public FilterInfo filterInfo;

    public List<OrderRecommendItemModel> getItems() {
        return items;
    }

    public static class FilterInfo implements Serializable {
        public List<FilterItemInfo> filterList;
        public FilterShowInfo filterShowInfo;
    }

    /**
     * Whether the filter card shows in the list, and at which index among the goods.
     */
    public static class FilterShowInfo implements Serializable {
        public boolean listShow;
        public int listShowIdx;
    }
}
