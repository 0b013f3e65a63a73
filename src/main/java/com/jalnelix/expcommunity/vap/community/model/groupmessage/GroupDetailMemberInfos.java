/*
 * Serializable data holder for one group's detail page. It carries the group record, its member
 * list, the invite share bean, the blacklist flag and text, a membership status code, several
 * counters and two URLs, on top of whatever GroupDetailMemberComment supplies. Every method is a
 * plain getter or setter with no checks, so nulls, negatives and unlisted codes pass through
 * unchanged. Fields other than isAdmin are package-private, so code in the same package can also
 * read and write them without the accessors.
 */
package com.jalnelix.expcommunity.vap.community.model.groupmessage;

import com.jalnelix.expcommunity.vap.community.model.GroupDetailMemberComment;
import com.jalnelix.expcommunity.vap.community.model.GroupStatisticsVO;
import com.jalnelix.expcommunity.vap.community.model.grouppage.GroupDO;
import com.jalnelix.expcommunity.vap.community.model.grouppage.GroupShareBean;

import java.io.Serializable;
import java.util.List;

public class GroupDetailMemberInfos extends GroupDetailMemberComment implements Serializable{

    GroupDO group;
    String applyUrl;
    /**
     * The setter stores the caller's list reference itself, so later changes to that list show
     * through the getter; it stays null until set.
     */
    List<GroupMemberDetailInfo> groupMemberInfos;
    GroupShareBean groupInviteShare;
    boolean blackUser;
    String blackUserDesc;
    int groupStateCount;
    /**
     * Nothing here limits the value to the codes listed; an unset instance reports 0, the first
     * code.
     */
    int memberStatus;//0：未绑定1：申请加入审核中2：加入失败，10：加入成功群成员3：可以发言的小组长4：管理员黑名单:-1
    /**
     * Stored as a long; no unit or clock source is fixed by this class.
     */
    long timeStamp;
    int memberTotalNum;// at 按钮弹出的用户群员数量
    /**
     * Public and also exposed through isAdmin() and setAdmin(boolean), so direct writes and setter
     * writes change the same flag; it defaults to false.
     */
    public boolean isAdmin;
    int topicTagTotal; // 我的群js选中的话题计数
    int uncheckTopicCount; //未审核话题数
    String businessGroupUrl; // 进入圈子的url
    GroupStatisticsVO groupStatisticsVO;

    public int getTopicTagTotal() {
        return topicTagTotal;
    }

    public void setTopicTagTotal(int topicTagTotal) {
        this.topicTagTotal = topicTagTotal;
    }

    public GroupStatisticsVO getGroupStatisticsVO() {
        return groupStatisticsVO;
    }

    public void setGroupStatisticsVO(GroupStatisticsVO groupStatisticsVO) {
        this.groupStatisticsVO = groupStatisticsVO;
    }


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

    public String getApplyUrl() {
        return applyUrl;
    }

    public void setApplyUrl(String applyUrl) {
        this.applyUrl = applyUrl;
    }

    public GroupDO getGroup() {
        return group;
    }

    public void setGroup(GroupDO group) {
        this.group = group;
    }

    public List<GroupMemberDetailInfo> getGroupMemberInfos() {
        return groupMemberInfos;
    }

    public void setGroupMemberInfos(List<GroupMemberDetailInfo> groupMemberInfos) {
        this.groupMemberInfos = groupMemberInfos;
    }

    public int getGroupStateCount() {
        return groupStateCount;
    }

    public void setGroupStateCount(int groupStateCount) {
        this.groupStateCount = groupStateCount;
    }

    public GroupShareBean getGroupInviteShare() {
        return groupInviteShare;
    }

    public void setGroupInviteShare(GroupShareBean groupInviteShare) {
        this.groupInviteShare = groupInviteShare;
    }

    public int getMemberStatus() {
        return memberStatus;
    }

    public void setMemberStatus(int memberStatus) {
        this.memberStatus = memberStatus;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public int getMemberTotalNum() {
        return memberTotalNum;
    }

    public void setMemberTotalNum(int memberTotalNum) {
        this.memberTotalNum = memberTotalNum;
    }

    public String getBusinessGroupUrl() {
        return businessGroupUrl;
    }

    public void setBusinessGroupUrl(String businessGroupUrl) {
        this.businessGroupUrl = businessGroupUrl;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    /**
     * Uses the bean-style name admin while writing the public isAdmin field.
     */
    public void setAdmin(boolean admin) {
        isAdmin = admin;
    }

    public int getUncheckTopicCount() {
        return uncheckTopicCount;
    }

    public void setUncheckTopicCount(int uncheckTopicCount) {
        this.uncheckTopicCount = uncheckTopicCount;
    }
}
