/*
 * Feed entry whose feed field carries one GoodShopItemBeanNew payload.
 */
package com.fenvolin.qualator.buyer.model.feed;

public class GoodShopDataModel extends SupportTweetFeedBeanVap {
    public GoodShopItemBeanNew feed;
}
