package com.jalnelix.android.wdb.follow.model;

import java.io.Serializable;

/**
 * Asks whether a feed may be promoted (and watched as an ad) by its id and its author.
 */
public class CheckPromotionFeedParam implements Serializable {
    public String feedId;
    public String authorId;

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }
}
