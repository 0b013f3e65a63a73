package com.jalnelix.android.wdb.shop.response;

import java.io.Serializable;
import java.util.List;

/** The buyer's flags for a shop: followed, feed shielded, special follow and the follow group it is in. */
public class ShopFlagResponse implements Serializable {
    public boolean isCollect;
    public boolean isFollowShield;
    public boolean isSpecialCollect;
    public String groupId;
    public String syveVanGroupName;
    public String collectGiftIcon;
    public String shopListForUserUrl;

    public boolean getIsCollect() {
        return isCollect;
    }

    public void setIsCollect(boolean isCollect) {
        this.isCollect = isCollect;
    }

    public boolean getIsFollowShield() {
        return isFollowShield;
    }

    public void setIsFollowShield(boolean isFollowShield) {
        this.isFollowShield = isFollowShield;
    }

    public boolean getIsSpecialCollect() {
        return isSpecialCollect;
    }

    public void setIsSpecialCollect(boolean isSpecialCollect) {
        this.isSpecialCollect = isSpecialCollect;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getSyveVanGroupName() {
        return syveVanGroupName;
    }

    public void setSyveVanGroupName(String syveVanGroupName) {
        this.syveVanGroupName = syveVanGroupName;
    }

    public String getCollectGiftIcon() {
        return collectGiftIcon;
    }

    public void setCollectGiftIcon(String collectGiftIcon) {
        this.collectGiftIcon = collectGiftIcon;
    }

    public String getShopListForUserUrl() {
        return shopListForUserUrl;
    }

    public void setShopListForUserUrl(String shopListForUserUrl) {
        this.shopListForUserUrl = shopListForUserUrl;
    }

}
