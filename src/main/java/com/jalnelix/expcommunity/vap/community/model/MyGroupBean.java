package com.jalnelix.expcommunity.vap.community.model;

import com.jalnelix.expcommunity.vap.community.model.grouppage.GroupState;

import java.io.Serializable;

/**
 * Serializable entry for one of the user's groups. It holds an admin flag, two separate MyGroupDo
 * references, group and groupDO, and a group state. The two group fields are stored and read
 * independently and never copied into each other. Unlike the other fields, groupState is private
 * and reachable only through its getter and setter.
 */
public class MyGroupBean  implements Serializable {
    // 判断是否为群主
    public boolean whetherAdmin;

    public MyGroupDo group;

    public MyGroupDo groupDO;

    // 群组状态
    private GroupState groupState;

    /**
     * Named getWhetherAdmin rather than isWhetherAdmin, so tools that look for the is-prefix
     * convention for booleans may not detect this property.
     */
    public boolean getWhetherAdmin() {
        return whetherAdmin;
    }

    public void setWhetherAdmin(boolean whetherAdmin) {
        this.whetherAdmin = whetherAdmin;
    }



    public MyGroupDo getGroup() {
        return group;
    }

    public void setGroup(MyGroupDo group) {
        this.group = group;
    }

    public MyGroupDo getGroupDO() {
        return groupDO;
    }

    public void setGroupDO(MyGroupDo groupDO) {
        this.groupDO = groupDO;
    }

    public GroupState getGroupState() {
        return groupState;
    }

    public void setGroupState(GroupState groupState) {
        this.groupState = groupState;
    }


}
