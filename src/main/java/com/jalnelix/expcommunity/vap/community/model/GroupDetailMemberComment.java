package com.jalnelix.expcommunity.vap.community.model;

import com.jalnelix.expcommunity.vap.community.model.groupmessage.GroupMemberDetailInfo;

import java.io.Serializable;
import java.util.List;

public class GroupDetailMemberComment implements Serializable{
    /**
     * Package-private, so code outside this package reaches the list only through its getter and
     * setter.
     */
    List<GroupMemberDetailInfo> groupMemberInfos;

    public List<GroupMemberDetailInfo> getGroupMemberInfos() {
        return groupMemberInfos;
    }

    public void setGroupMemberInfos(List<GroupMemberDetailInfo> groupMemberInfos) {
        this.groupMemberInfos = groupMemberInfos;
    }
}
