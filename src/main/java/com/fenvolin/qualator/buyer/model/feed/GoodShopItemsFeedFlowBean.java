/*
 * Feed wrapper around GoodShopItemsBean that adds a data type with its title, a bucket with the
 * home card style, and a text-price flag.
 */
package com.fenvolin.qualator.buyer.model.feed;

//拾货的findyou
public class GoodShopItemsFeedFlowBean extends SupportTweetFeedBeanVap {
    public int dataType;
    public String dataTypeTitle;
    public BucketTypeBean bucketType;
    public boolean isTextPrice;
    public GoodShopItemsBean feed;

    public static class BucketTypeBean {
        public String indexCardStyle; //首页卡片样式
    }
}
