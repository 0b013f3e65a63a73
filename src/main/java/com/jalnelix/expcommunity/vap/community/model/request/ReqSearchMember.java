package com.jalnelix.expcommunity.vap.community.model.request;

import java.io.Serializable;

/**
 * Finds a group's members whose nick name holds the keyword.
 */
public class ReqSearchMember implements Serializable {
    private String groupId;
    private String nickName;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
