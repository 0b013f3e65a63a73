package com.jalnelix.android.wdb.follow.model;

import com.fenvolin.qualator.buyer.request.feed.*;

import java.io.Serializable;

/**
 * Deletes a feed post of its author.
 */
public class DeleteFeedParam implements Serializable {
    public String authorId;
    public String feedId;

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
}
