/*
 * Serializable bean for one group entry: two MyGroupDo references, an admin flag, new and
 * unchecked topic counts, today's view count, a topic summary and a member list. Some fields are
 * public and others package-private, yet each has a getter and setter. Nothing is derived or
 * validated here.
 */
package com.fenvolin.qualator.buyer.model.group;

import com.jalnelix.expcommunity.vap.community.model.MyGroupDo;
import com.jalnelix.expcommunity.vap.community.model.groupmessage.GroupMemberDetailInfo;

import java.io.Serializable;
import java.util.List;

public class HomeMyGroupBean implements Serializable {
  /**
   * group and groupDO are separate fields of the same type. Their accessors never copy one into
   * the other, so each must be set on its own.
   */
  public MyGroupDo group;
  public MyGroupDo groupDO;

  /**
   * Returns the public whetherAdmin field, which callers can also write directly without going
   * through the setter.
   */
  public boolean getWhetherAdmin() {
    return whetherAdmin;
  }

  public void setWhetherAdmin(boolean whetherAdmin) {
    this.whetherAdmin = whetherAdmin;
  }

  public boolean whetherAdmin;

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

  public int getNewTopicNum() {
    return newTopicNum;
  }

  public void setNewTopicNum(int newTopicNum) {
    this.newTopicNum = newTopicNum;
  }

  public HomeMyGroupTopicVoBean getTopicVo() {
    return topicVo;
  }

  public void setTopicVo(HomeMyGroupTopicVoBean topicVo) {
    this.topicVo = topicVo;
  }

  public List<GroupMemberDetailInfo> getMembers() {
    return members;
  }

  public void setMembers(List<GroupMemberDetailInfo> members) {
    this.members = members;
  }

  public int getViewNumToday() {
    return viewNumToday;
  }

  public void setViewNumToday(int viewNumToday) {
    this.viewNumToday = viewNumToday;
  }

  public int getUncheckTopicCount() {
    return uncheckTopicCount;
  }

  public void setUncheckTopicCount(int uncheckTopicCount) {
    this.uncheckTopicCount = uncheckTopicCount;
  }

  public int newTopicNum;

  /**
   * Package-private, so code outside this package must use the accessors. When the bean is
   * serialized, HomeMyGroupTopicVoBean, MyGroupDo and the member elements must be serializable as
   * well.
   */
  HomeMyGroupTopicVoBean topicVo;

  List<GroupMemberDetailInfo> members;

  int viewNumToday;

  int uncheckTopicCount;
}
