/*
 * Combines the topic and shop recommendation sections into one history entry, and picks its view
 * type once in the constructor.
 */
package com.jalnelix.android.wdb.search.model.response.process;

public class TopicShopRecommendModel extends BaseHistoryBean {
    public TopicListModel.TopicRecommendBean topicRecommend;
    public TopicListModel.ShopRecommendBean shopRecommend;
    public TopicListModel.BucketInfo bucketInfo;


    public TopicShopRecommendModel(TopicListModel.TopicRecommendBean mTopic,
                                   TopicListModel.ShopRecommendBean mShop,
                                   TopicListModel.BucketInfo mBucketInfo) {
        this.topicRecommend = mTopic;
        this.shopRecommend = mShop;
        this.bucketInfo = mBucketInfo;
        // For example, a bucket with topicFortifyFlood true gives 4, while a null bucket or a
        // false flag gives 3. Later changes to bucketInfo do not update viewType.
        viewType =
                (bucketInfo != null && bucketInfo.topicFortifyFlood) ? HISTORY_RECOMMEND_V2 : HISTORY_RECOMMEND;
    }
}
