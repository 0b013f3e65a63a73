package com.jalnelix.android.wdb.search.model.response.productsearch;

/**
 * A recommended content feed (shown when a content search finds nothing): its author and content.
 */
public class RecFeedModel extends BaseFeedBean {
    public CommonAuthorInfo authorInfo;
    public FeedContentBean content;
}
