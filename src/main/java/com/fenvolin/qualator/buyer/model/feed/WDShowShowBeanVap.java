/*
 * Adds one VapSellerNoteFeedBean payload, named feed, to the inherited feed bean fields.
 */
package com.fenvolin.qualator.buyer.model.feed;

/**
 * 店主说相关信息
 */
public class WDShowShowBeanVap extends SupportTweetFeedBeanVap {
    public VapSellerNoteFeedBean feed;
}
