package com.jalnelix.android.wdb.my.thor.model.guessyoulike;

import com.jalnelix.android.wdb.business.common.recommend.model.response.filter.FilterItemInfo;

import java.io.Serializable;
import java.util.List;

/**
 * One page of "guess you like" items. lastPage stops the list from loading more.
 */
public class RecommendRespV2 implements Serializable {
    public List<RecommendItemModelV2> items;
    public boolean lastPage;
    public long showSimilarItemsTime;
    public long showSimilarMaxTime;
    public FilterInfo filterInfo;

    public static class FilterInfo implements Serializable {
        public List<FilterItemInfo> filterList;
        public FilterShowInfo filterShowInfo;
    }

    /** Whether the filter card shows in the list, and at which index. */
    public static class FilterShowInfo implements Serializable {
        public boolean listShow;
        public int listShowIdx;
    }
}
