/*
 * Serializable item describing one group in a find or browse list: logo, background image, name,
 * description text, a group number kept as a String and a state code, each with an unchecked
 * getter and setter.
 */
package com.jalnelix.expcommunity.vap.community.model.grouppage;

import java.io.Serializable;

public class GroupFindItem implements Serializable{
    String mLogoUrl;
    String mGroupName;
    String mGroupDiscrebtion;
    String mGroupNum;
    //0,未加入；1，申请中；2，加入；3，封群，4被拉黑
    int mGroupState;
    String mGroupBgUrl;

    public String getmGroupBgUrl() {
        return mGroupBgUrl;
    }

    public void setmGroupBgUrl(String mGroupBgUrl) {
        this.mGroupBgUrl = mGroupBgUrl;
    }
    public String getmLogoUrl() {
        return mLogoUrl;
    }

    public void setmLogoUrl(String mLogoUrl) {
        this.mLogoUrl = mLogoUrl;
    }

    public String getmGroupName() {
        return mGroupName;
    }

    public void setmGroupName(String mGroupName) {
        this.mGroupName = mGroupName;
    }

    public String getmGroupDiscrebtion() {
        return mGroupDiscrebtion;
    }

    public void setmGroupDiscrebtion(String mGroupDiscrebtion) {
        this.mGroupDiscrebtion = mGroupDiscrebtion;
    }

    public String getmGroupNum() {
        return mGroupNum;
    }

    public void setmGroupNum(String mGroupNum) {
        this.mGroupNum = mGroupNum;
    }

    public int getmGroupState() {
        return mGroupState;
    }

    public void setmGroupState(int mGroupState) {
        this.mGroupState = mGroupState;
    }


}
