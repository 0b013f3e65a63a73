/*
 * Feed card that wraps a CollectShopsBean under feed, plus a name.
 */
package com.fenvolin.qualator.buyer.model.feed;

public class CollectShopsModel extends BaseFeedBean {
    public CollectShopsBean feed;
    public String feedName;
}
