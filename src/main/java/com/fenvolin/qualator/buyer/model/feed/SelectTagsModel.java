/*
 * Forward-capable feed entry whose payload is a category tags bean.
 */
package com.fenvolin.qualator.buyer.model.feed;

public class SelectTagsModel extends SupportTweetFeedBeanVap {

    public CategoryTagsBean feed;
}
