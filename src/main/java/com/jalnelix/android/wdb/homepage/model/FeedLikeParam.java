package com.jalnelix.android.wdb.homepage.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class FeedLikeParam implements Serializable {
    public String status;
    public String feedId;
    public String authorId;

    public void setStatus(String status) {
        this.status = status;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }
}
