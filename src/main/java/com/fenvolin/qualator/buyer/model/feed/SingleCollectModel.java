/*
 * Forward-capable feed entry whose payload is a single collect group.
 */
package com.fenvolin.qualator.buyer.model.feed;

public class SingleCollectModel extends SupportTweetFeedBeanVap {
    public SingleCollectBean feed;
}
