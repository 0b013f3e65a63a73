/*
 * Serializable description of one circle: its id, name, logo and background images, member and
 * state counts, the user's relationship status, a GroupMemberInfo member list and a verify code
 * with its question. CreateGroupBean holds two of these.
 */
package com.jalnelix.expcommunity.vap.community.model.response;

import com.jalnelix.expcommunity.vap.community.model.grouppage.GroupMemberInfo;

import java.io.Serializable;
import java.util.List;

public class CreateGroupInfo implements Serializable {
    public int id;
    public String name;
    public String logo;
    public String background;
    public int memberStatus;/* 用户与圈的关系状态 */
    public int groupMemberCount;
    public int groupStateCount;
    public String description;
    public List<GroupMemberInfo> members;
    public int verify;
    public String verifyQuestion;
}
