package com.jalnelix.android.wdb.follow.request;

/**
 * One page of the items of a multi-item activity feed, by the feed and its author.
 */
public class FeedMarketRequest extends FollowBasePageRequest {
    public String authorId;
    public long feedId;

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public void setFeedId(long feedId) {
        this.feedId = feedId;
    }
}
