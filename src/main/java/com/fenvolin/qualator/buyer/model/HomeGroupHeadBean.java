/*
 * Serializable head data for a group home view: HomeMyGroupBean entries, two GroupItemInfo
 * recommendation lists, a comment count, an unread number and banner entries.
 */
package com.fenvolin.qualator.buyer.model;

import com.fenvolin.qualator.buyer.model.group.HomeMyGroupBean;
import com.fenvolin.qualator.buyer.model.group.MineGroupBannerBean;
import com.jalnelix.expcommunity.vap.community.model.GroupItemInfo;

import java.io.Serializable;
import java.util.List;

public class HomeGroupHeadBean implements Serializable{

    /**
     * Fields are package-private, so code outside this package reaches them only through the
     * accessors below. Those accessors pass references through unchanged.
     */
    List<HomeMyGroupBean> myGroups;
    /**
     * Serializing this object also serializes the list elements, so GroupItemInfo, HomeMyGroupBean
     * and MineGroupBannerBean must be serializable for that to succeed.
     */
    List<GroupItemInfo> recommendGroups;
    int commentCount;

    List<GroupItemInfo> recommendGroupsBySimilar;
    int unReadNum;
    //banner列表
    List<MineGroupBannerBean> bannerInfos;

    public List<HomeMyGroupBean> getMyGroups() {
        return myGroups;
    }

    public void setMyGroups(List<HomeMyGroupBean> myGroups) {
        this.myGroups = myGroups;
    }

    public List<GroupItemInfo> getRecommendGroups() {
        return recommendGroups;
    }

    public void setRecommendGroups(List<GroupItemInfo> recommendGroups) {
        this.recommendGroups = recommendGroups;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public List<GroupItemInfo> getRecommendGroupsBySimilar() {
        return recommendGroupsBySimilar;
    }

    public void setRecommendGroupsBySimilar(List<GroupItemInfo> recommendGroupsBySimilar) {
        this.recommendGroupsBySimilar = recommendGroupsBySimilar;
    }

    public int getUnReadNum() {
        return unReadNum;
    }

    public void setUnReadNum(int unReadNum) {
        this.unReadNum = unReadNum;
    }

    public List<MineGroupBannerBean> getBannerInfos() {
        return bannerInfos;
    }

    public void setBannerInfos(List<MineGroupBannerBean> bannerInfos) {
        this.bannerInfos = bannerInfos;
    }
}
