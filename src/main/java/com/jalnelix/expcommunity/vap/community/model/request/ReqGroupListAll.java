package com.jalnelix.expcommunity.vap.community.model.request;

import java.io.Serializable;

/**
 * One page of a group's topics: type picks all (0), good or pending-check ones, topicTagId a label (-1 for all).
 */
public class ReqGroupListAll implements Serializable {
    private int groupId;
    private int page;
    private int pageSize;
    private long topicTagId;
    private int type;

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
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

    public long getTopicTagId() {
        return topicTagId;
    }

    public void setTopicTagId(long topicTagId) {
        this.topicTagId = topicTagId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
