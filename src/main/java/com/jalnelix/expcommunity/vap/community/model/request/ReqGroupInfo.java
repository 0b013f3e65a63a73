package com.jalnelix.expcommunity.vap.community.model.request;

import java.io.Serializable;

/**
 * One page of a group topic's comments, by the topic.
 */
public class ReqGroupInfo implements Serializable {
    private long topicId;
    private int page;
    private int pageSize;

    public long getTopicId() {
        return topicId;
    }

    public void setTopicId(long topicId) {
        this.topicId = topicId;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }
}
