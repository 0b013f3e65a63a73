package com.jalnelix.expcommunity.vap.community.model.request;

import java.io.Serializable;

/**
 * A group's members from timeStamp on, limit at a time; id and groupId both name the group.
 */
public class ReqGroupMemberInfo implements Serializable {
    private String id;
    private String groupId;
    private int page;
    private int limit;
    private long timeStamp;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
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

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }
}
