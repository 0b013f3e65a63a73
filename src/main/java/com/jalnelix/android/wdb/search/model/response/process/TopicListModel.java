/*
 * Holds the topic list response: a plain topic list plus separate sections for search discoveries,
 * shop recommendations, topic recommendations and a bucket flag. SearchFoundBean and
 * ShopRecommendBean extend BaseHistoryBean so they can sit in a history list by view type.
 * TopicShopRecommendModel takes the topic, shop and bucket sections and chooses its view type from
 * the bucket flag.
 */
package com.jalnelix.android.wdb.search.model.response.process;

import java.io.Serializable;
import java.util.List;

public class TopicListModel implements Serializable {

    public List<TopicItemBean> topicList;
    public SearchFoundBean searchFound;
    public ShopRecommendBean shopRecommend;
    public BucketInfo bucketInfo;
    public TopicRecommendBean topicRecommend;

    public static class TopicItemBean implements Serializable {
        public String tagId;
        public long viewCount;
        public long feedCount;
        public String jumpUrl;
        public String pic;
        public String title;
    }

    /**
     * Newer topic entry shape: it adds material and source fields to the tag and view count of
     * TopicItemBean, and it has no feedCount, jumpUrl or pic.
     */
    public static class TopicItemBeanNew implements Serializable {
        public String materialKey;
        public String title;
        public int showType;
        public int source;
        public int materialId;
        public String recommendReason;
        public String tagId;
        public long viewCount;
    }

    public static class ShopListBean implements Serializable {
        public String shopId;
        public String shopName;
        public String shopLogo;
        public String jumpUrl;
        public String shopLabel;
        public boolean specialColor;
    }

    /**
     * The constructor fixes viewType to HISTORY_SEARCH_FIND, so every instance reports that type
     * through getType unless a caller overwrites the field later.
     */
    public static class SearchFoundBean extends BaseHistoryBean {

        public String recommendTitle;
        public List<SearchDiscoverBean> searchDiscover;


        public SearchFoundBean() {
            this.viewType = HISTORY_SEARCH_FIND;
        }
    }

    public static class BucketInfo implements Serializable {
        /**
         * When true, TopicShopRecommendModel uses HISTORY_RECOMMEND_V2; when false or when the
         * bucket is null, it uses HISTORY_RECOMMEND.
         */
        public boolean topicFortifyFlood;
    }

    public static class SearchDiscoverBean implements Serializable {

        public int showType;
        public String title;
        public int source;
        public String jumpUrl;
        public String materialKey;
        public String label;
        public int materialId;

        /**
         * True only when source is exactly 1; any other value, including the default 0, gives
         * false.
         */
        public boolean isZhuGe() {
            return source == 1;
        }
    }

    /**
     * There is no constructor here, so viewType stays 0, which matches none of the history
     * constants, unless a caller assigns it.
     */
    public static class ShopRecommendBean extends BaseHistoryBean {
        public String recommendTitle;
        public List<ShopListBean> shopList;
    }

    public static class TopicRecommendBean implements Serializable {
        public String recommendTitle;
        public List<TopicItemBeanNew> topicList;
    }
}
