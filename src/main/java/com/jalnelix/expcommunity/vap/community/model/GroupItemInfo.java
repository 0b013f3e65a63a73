/*
 * Serializable list entry for a group. Its type is compared with NORMAL_ITEM and LAST_ITEM, and it
 * also holds the group object and a member status.
 */
package com.jalnelix.expcommunity.vap.community.model;

import java.io.Serializable;

public class GroupItemInfo implements Serializable {
    public static final int NORMAL_ITEM = 0;
    public static final int LAST_ITEM = 1;
    /**
     * Starts at 0, which equals NORMAL_ITEM, so an entry counts as a normal item until set to
     * LAST_ITEM (1).
     */
    public int type;
    public GroupDo groupDO;
    public int memberStatus;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public GroupDo getGroupDO() {
        return groupDO;
    }

    public void setGroupDO(GroupDo groupDO) {
        this.groupDO = groupDO;
    }

    public int getMemberStatus() {
        return memberStatus;
    }

    public void setMemberStatus(int memberStatus) {
        this.memberStatus = memberStatus;
    }
}
