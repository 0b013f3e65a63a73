package com.jalnelix.expcommunity.vap.community.model.request;

import java.io.Serializable;

/**
 * Likes (1) or unlikes (-1) a group topic.
 */
public class TopicLikeRequest implements Serializable {
    private long topicId;
    private int likeStatus;

    public long getTopicId() {
        return topicId;
    }

    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }

    public int getLikeStatus() {
        return likeStatus;
    }

    public void setLikeStatus(int likeStatus) {
        this.likeStatus = likeStatus;
    }
}
