/*
 * Feed entry that carries a show time string and a wrapper around its SPU items.
 */
package com.fenvolin.qualator.buyer.model.feed;

public class SpuItemsFeedFlowBean extends SupportTweetFeedBeanVap{
    public String showTime;
    public SpuItemsFeedFlowItems feed;

}
