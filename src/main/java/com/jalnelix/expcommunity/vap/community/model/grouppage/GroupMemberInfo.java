package com.jalnelix.expcommunity.vap.community.model.grouppage;

import java.io.Serializable;

/**
 * A member of a group as its page shows them.
 */
public class GroupMemberInfo implements Serializable {
    private String memberId;
    private String memberName;
    private String memberLogo;
    /** 0 for the group's leader. */
    private int role;
    private String shopTalentTitle;

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
    }

    public String getMemberName() {
        return memberName;
    }

    public void setMemberName(String memberName) {
        this.memberName = memberName;
    }

    public String getMemberLogo() {
        return memberLogo;
    }

    public void setMemberLogo(String memberLogo) {
        this.memberLogo = memberLogo;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getShopTalentTitle() {
        return shopTalentTitle;
    }

    public void setShopTalentTitle(String shopTalentTitle) {
        this.shopTalentTitle = shopTalentTitle;
    }
}
