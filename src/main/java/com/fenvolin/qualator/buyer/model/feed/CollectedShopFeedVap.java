/*
 * Extends FeedBeanVap with frontType, spoor and newFeedNum fields, and has no logic.
 */
package com.fenvolin.qualator.buyer.model.feed;

public class CollectedShopFeedVap extends FeedBeanVap {

    public int frontType;
    public String spoor;
    public int newFeedNum;

}
