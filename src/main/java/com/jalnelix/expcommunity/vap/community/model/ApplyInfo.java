package com.jalnelix.expcommunity.vap.community.model;

import java.io.Serializable;

/**
 * A notice in the list a group manager reads (ManagerApplyBean): who did what in which of the
 * groups they lead.
 */
public class ApplyInfo implements Serializable {
    public String memberId;
    public String memberName;
    public String content;
    public String groupId;
    public String groupName;
}
