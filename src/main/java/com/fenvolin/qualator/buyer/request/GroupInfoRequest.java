package com.fenvolin.qualator.buyer.request;

/**
 * A page of groups of a user, or of one group's content; type tells which list.
 */
public class GroupInfoRequest extends BasePageRequest {
    public String userId;
    public long groupId;
    public int type;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public long getGroupId() {
        return groupId;
    }

    public void setGroupId(long groupId) {
        this.groupId = groupId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
