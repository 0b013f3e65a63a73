/*
 * Holds a suggestion response: the suggestion list, a familiar count, optional topic and circle
 * cards, and rank data.
 */
package com.jalnelix.android.wdb.search.model.response;

import com.jalnelix.android.wdb.search.model.response.productsearch.RankInfo;
import com.jalnelix.android.wdb.search.util.NumberFormatUtil;

import java.io.Serializable;
import java.util.List;

/**
 * 搜索模糊词Bean
 */
public class SearchSuggestionsResult implements Serializable {
    public List<SuggestionsBean> searchSuggests;
    public long familiarCount;
    public TopicInfo topicInfo;
    public CircleInfo circleInfo;
    public String spoor;
    public RankInfo rankInfo;

    public static class TopicInfo implements Serializable {
        public String topicName;
        public String id;
        public String jumpUrl;
        public String materialKey;
        public long topicHot;
        public long materialId;

        /**
         * Formats topicHot with NumberFormatUtil.formatCount and appends the suffix "人在逛".
         */
        public String getNumStr() {
            return NumberFormatUtil.formatCount(topicHot) + "人在逛";
        }
    }

    public static class CircleInfo implements Serializable {
        public String circleName;
        public String circleId;
        public String detailPage;
        public String materialKey;
        public long userCount;
        public long materialId;

        /**
         * Formats userCount the same way as TopicInfo.getNumStr but appends "人在玩".
         */
        public String getNumStr() {
            return NumberFormatUtil.formatCount(userCount) + "人在玩";
        }
    }
}
