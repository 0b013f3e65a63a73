package com.fenvolin.qualator.buyer.model.shop;

import java.io.Serializable;

/**
 * A collection group the shop page suggests: its name, owner, number of shops and the shop whose
 * logo stands for it.
 */
public class ShopSuggestCategory implements Serializable {
    private String groupId;
    private String groupName;
    private String shopNum;
    private String userId;
    private WeiShopDetailInfoBean baseShop;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getShopNum() {
        return shopNum;
    }

    public void setShopNum(String shopNum) {
        this.shopNum = shopNum;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public WeiShopDetailInfoBean getBaseShop() {
        return baseShop;
    }

    public void setBaseShop(WeiShopDetailInfoBean baseShop) {
        this.baseShop = baseShop;
    }
}
