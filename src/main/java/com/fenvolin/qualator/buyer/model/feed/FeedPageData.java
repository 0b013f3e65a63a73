package com.fenvolin.qualator.buyer.model.feed;

import java.util.List;

/**
 * A page of a tag's feeds: the tag's header (title, content, counts, picture), the page's
 * information (the server's time and the user's place) and its feeds.
 */
public class FeedPageData {
    public AggregationBannerBean headerInfo;
    public FeedContainer pageInfo;
    public List<FeedBean> feeds;
}
