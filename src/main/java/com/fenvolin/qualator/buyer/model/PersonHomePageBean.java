package com.fenvolin.qualator.buyer.model;

import com.fenvolin.qualator.buyer.goodsdetail.bean.response.GoodsDetailResponse;
import com.fenvolin.qualator.buyer.model.user.MyInfoResponse;
import java.io.Serializable;
import java.util.List;

/**
 * A person's home page: who they are to the viewer, their profile, their certificates, their shop
 * and which tabs (feeds, collected shop groups, experiences, groups) have content.
 */
public class PersonHomePageBean implements Serializable {
    private String userName;
    private String userLogo;
    private String note;
    private String imId;
    private boolean whetherSelf;
    private boolean whetherFriend;
    private int gender;
    private MyInfoResponse.MemberInfo member;
    private String userIntro;
    private List<GoodsDetailResponse.BigIcon> qualifyCerts;
    private String employeesLogo;
    private boolean hasShop;
    private PersonHomePageShopBean shopInfo;
    private boolean hasFeed;
    private boolean hasCollectShopGroup;
    private boolean hasExperience;
    private boolean hasGroup;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserLogo() {
        return userLogo;
    }

    public void setUserLogo(String userLogo) {
        this.userLogo = userLogo;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getImId() {
        return imId;
    }

    public void setImId(String imId) {
        this.imId = imId;
    }

    public boolean getWhetherSelf() {
        return whetherSelf;
    }

    public void setWhetherSelf(boolean whetherSelf) {
        this.whetherSelf = whetherSelf;
    }

    public boolean getWhetherFriend() {
        return whetherFriend;
    }

    public void setWhetherFriend(boolean whetherFriend) {
        this.whetherFriend = whetherFriend;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public MyInfoResponse.MemberInfo getMember() {
        return member;
    }

    public void setMember(MyInfoResponse.MemberInfo member) {
        this.member = member;
    }

    public String getUserIntro() {
        return userIntro;
    }

    public void setUserIntro(String userIntro) {
        this.userIntro = userIntro;
    }

    public List<GoodsDetailResponse.BigIcon> getQualifyCerts() {
        return qualifyCerts;
    }

    public void setQualifyCerts(List<GoodsDetailResponse.BigIcon> qualifyCerts) {
        this.qualifyCerts = qualifyCerts;
    }

    public String getEmployeesLogo() {
        return employeesLogo;
    }

    public void setEmployeesLogo(String employeesLogo) {
        this.employeesLogo = employeesLogo;
    }

    public boolean isHasShop() {
        return hasShop;
    }

    public void setHasShop(boolean hasShop) {
        this.hasShop = hasShop;
    }

    public PersonHomePageShopBean getShopInfo() {
        return shopInfo;
    }

    public void setShopInfo(PersonHomePageShopBean shopInfo) {
        this.shopInfo = shopInfo;
    }

    public boolean isHasFeed() {
        return hasFeed;
    }

    public void setHasFeed(boolean hasFeed) {
        this.hasFeed = hasFeed;
    }

    public boolean isHasCollectShopGroup() {
        return hasCollectShopGroup;
    }

    public void setHasCollectShopGroup(boolean hasCollectShopGroup) {
        this.hasCollectShopGroup = hasCollectShopGroup;
    }

    public boolean isHasExperience() {
        return hasExperience;
    }

    public void setHasExperience(boolean hasExperience) {
        this.hasExperience = hasExperience;
    }

    public boolean isHasGroup() {
        return hasGroup;
    }

    public void setHasGroup(boolean hasGroup) {
        this.hasGroup = hasGroup;
    }
}
