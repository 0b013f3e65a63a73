package com.fenvolin.qualator.buyer.model.feed;

/**
 * 商家参考Feed流上层外框
 */
public class ReferenceFeedFlowBeanVap extends SupportTweetFeedBeanVap {
    /**
     * The feed payload; user and author info come from the parent class.
     */
    public VapFlowFeedBean feed;
    /**
     * 商家参考feed流是否收起
     */
    public boolean isCollsped = true;
    /** The feed's source mark, reported with its picture clicks as their spoor. */
    public String flag;
}
