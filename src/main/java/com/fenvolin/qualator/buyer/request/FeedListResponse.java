package com.fenvolin.qualator.buyer.request;

import com.fenvolin.qualator.buyer.model.feed.FeedPageData;

/**
 * The reply to a feed list request: one page of a tag's feeds.
 */
public class FeedListResponse {
    public FeedPageData data;
}
