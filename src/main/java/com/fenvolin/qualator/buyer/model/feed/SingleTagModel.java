/*
 * Forward-capable feed entry whose payload is a single tag bean.
 */
package com.fenvolin.qualator.buyer.model.feed;

public class SingleTagModel extends SupportTweetFeedBeanVap {

    public SingleTagBean feed;
}
