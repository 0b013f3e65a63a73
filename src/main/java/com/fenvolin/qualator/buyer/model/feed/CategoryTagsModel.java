/*
 * Feed card that wraps a CategoryTagsBean under feed.
 */
package com.fenvolin.qualator.buyer.model.feed;

public class CategoryTagsModel extends BaseFeedBean {
    public CategoryTagsBean feed;
}
