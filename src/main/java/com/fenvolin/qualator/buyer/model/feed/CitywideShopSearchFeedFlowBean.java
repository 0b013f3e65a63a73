/*
 * Feed entry that pairs a search items payload with an integer data type and a city tag.
 */
package com.fenvolin.qualator.buyer.model.feed;

public class CitywideShopSearchFeedFlowBean extends SupportTweetFeedBeanVap {
    public CitywideShopSearchItemsBean feed;

    public int dataType;

    public CityTagsFeedFlowBean.CityWideTags cityTag;
}
