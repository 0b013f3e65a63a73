/*
 * Serializable holder of apply entries plus an unread count, with a getter and setter for each.
 */
package com.jalnelix.expcommunity.vap.community.model;

import java.io.Serializable;
import java.util.List;

public class ManagerApplyBean implements Serializable {
    List<ApplyInfo> groupInformInfos;

    /**
     * Starts at 8, so getUnReadNum returns 8 until setUnReadNum is called.
     */
    int unReadNum = 8;

    public List<ApplyInfo> getGroupInformInfos() {
        return groupInformInfos;
    }

    public void setGroupInformInfos(List<ApplyInfo> groupInformInfos) {
        this.groupInformInfos = groupInformInfos;
    }

    public int getUnReadNum() {
        return unReadNum;
    }

    public void setUnReadNum(int unReadNum) {
        this.unReadNum = unReadNum;
    }
}
