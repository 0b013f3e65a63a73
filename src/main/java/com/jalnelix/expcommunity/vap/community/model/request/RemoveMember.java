package com.jalnelix.expcommunity.vap.community.model.request;

import java.io.Serializable;

/**
 * Removes a member from a group: id is the group's id, type how the member is removed.
 */
public class RemoveMember implements Serializable {
    private String id;
    private String userId;
    private int type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
