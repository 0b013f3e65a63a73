package com.jalnelix.expcommunity.vap.community.model;

import com.jalnelix.expcommunity.vap.community.model.response.MedalBean;

import java.io.Serializable;
import java.util.List;

/**
 * Serializable result of a member search, wrapping the matched members behind a getter and setter.
 */
public class SearchMemberBean implements Serializable  {
    List<MemberBean> nickNameInfos;

    public List<MemberBean> getNickNameInfos() {
        return nickNameInfos;
    }

    public void setNickNameInfos(List<MemberBean> nickNameInfos) {
        this.nickNameInfos = nickNameInfos;
    }

    /**
     * A non-static inner class, so every MemberBean keeps a reference to its enclosing
     * SearchMemberBean and can be created only through an instance of it.
     */
    public class MemberBean implements Serializable {
        public int  role ;

        public String logo;

        public String gender;

        public String userId;

        public String nickName;

        public List<MedalBean> groupMedalDOs;


    }
}
