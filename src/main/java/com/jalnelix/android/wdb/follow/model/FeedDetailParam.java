package com.jalnelix.android.wdb.follow.model;

import com.fenvolin.qualator.buyer.request.feed.*;

import java.io.Serializable;

/**
 * A feed post with a page of its comments.
 */
public class FeedDetailParam implements Serializable {
    public String authorId;
    public String feedId;
    public int page;
    public int limit;

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
}
