package com.jalnelix.expcommunity.vap.community.model.groupmessage;

import com.jalnelix.expcommunity.vap.community.model.response.MedalBean;
import java.io.Serializable;
import java.util.List;

/**
 * A member of a group with their role (0 a plain member) and medals.
 */
public class GroupMemberDetailInfo implements Serializable {
    private String memberId;
    private String memberName;
    private String memberLogo;
    private int role;
    private List<MedalBean> medalDOS;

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

    public List<MedalBean> getMedalDOS() {
        return medalDOS;
    }

    public void setMedalDOS(List<MedalBean> medalDOS) {
        this.medalDOS = medalDOS;
    }
}
