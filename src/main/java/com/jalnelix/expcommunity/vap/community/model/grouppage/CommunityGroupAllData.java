/*
 * Serializable payload for a group's main page, layered on CommunityBaseData. It holds the group
 * record, a member list, a list of group states with their tags, the viewer's blacklist flag and
 * text, member status and admin flag, an unread message count, a display count and the invite
 * share bean. All methods are unchecked getters and setters over package-private fields.
 */
package com.jalnelix.expcommunity.vap.community.model.grouppage;

import com.jalnelix.expcommunity.vap.community.model.CommunityBaseData;
import com.jalnelix.expcommunity.vap.community.model.response.LabelBean;

import java.io.Serializable;
import java.util.List;

public class CommunityGroupAllData extends CommunityBaseData implements Serializable{

    boolean blackUser;
    String blackUserDesc;
    /**
     * Plain int with no range check; an unset instance reports 0.
     */
    int memberStatus;
    GroupDO groupInfo;
    /**
     * Lists are stored by reference as given and remain null until a setter runs.
     */
    List<GroupMemberInfo> members;
    List<GroupStateInfo> groupStateList;
    List<LabelBean> groupStateTag;
    //圈子的最新未读群消息数
    int unreadMessageCount;
    /**
     * False until set; only setWhetherAdmin or same-package code changes it.
     */
    boolean whetherAdmin;
    /**
     * Starts at 3 for a newly constructed object and changes only through setDisplayNum or
     * same-package writes; no code here compares it to the member list size.
     */
    int displayNum = 3;
    GroupShareBean groupInviteShare;

    public boolean isBlackUser() {
        return blackUser;
    }

    public void setBlackUser(boolean blackUser) {
        this.blackUser = blackUser;
    }

    public String getBlackUserDesc() {
        return blackUserDesc;
    }

    public void setBlackUserDesc(String blackUserDesc) {
        this.blackUserDesc = blackUserDesc;
    }

    public int getMemberStatus() {
        return memberStatus;
    }

    public void setMemberStatus(int memberStatus) {
        this.memberStatus = memberStatus;
    }

    public GroupDO getGroupInfo() {
        return groupInfo;
    }

    public void setGroupInfo(GroupDO groupInfo) {
        this.groupInfo = groupInfo;
    }

    public List<GroupMemberInfo> getMembers() {
        return members;
    }

    public void setMembers(List<GroupMemberInfo> members) {
        this.members = members;
    }

    public List<GroupStateInfo> getGroupStateList() {
        return groupStateList;
    }

    public void setGroupStateList(List<GroupStateInfo> groupStateList) {
        this.groupStateList = groupStateList;
    }
    public int getUnreadMessageCount() {
        return unreadMessageCount;
    }

    public void setUnreadMessageCount(int unreadMessageCount) {
        this.unreadMessageCount = unreadMessageCount;
    }

    public List<LabelBean> getGroupStateTag() {
        return groupStateTag;
    }

    public void setGroupStateTag(List<LabelBean> groupStateTag) {
        this.groupStateTag = groupStateTag;
    }

    public boolean isWhetherAdmin() {
        return whetherAdmin;
    }

    public void setWhetherAdmin(boolean whetherAdmin) {
        this.whetherAdmin = whetherAdmin;
    }

    public int getDisplayNum() {
        return displayNum;
    }

    public void setDisplayNum(int displayNum) {
        this.displayNum = displayNum;
    }


    public GroupShareBean getGroupInviteShare() {
        return groupInviteShare;
    }

    public void setGroupInviteShare(GroupShareBean groupInviteShare) {
        this.groupInviteShare = groupInviteShare;
    }

}
