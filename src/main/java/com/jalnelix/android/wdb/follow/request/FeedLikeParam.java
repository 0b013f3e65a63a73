package com.jalnelix.android.wdb.follow.request;

import com.fenvolin.qualator.buyer.request.feed.*;

import java.io.Serializable;

/**
 * Likes (or unlikes, by status) a feed post.
 */
public class FeedLikeParam implements Serializable {
    public String feedId;
    public String status;
    /** The user whose post is liked. */
    public String authorId;

    public String getFeedId() {
        return feedId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }
}
