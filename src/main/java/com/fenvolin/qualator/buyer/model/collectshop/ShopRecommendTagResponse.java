/*
 * Holds a list of names and a spoor string behind getters and setters. As a BaseShopGroup, its
 * groupType stays the default TYPE_SHOP_GROUP, since nothing here sets it.
 */
package com.fenvolin.qualator.buyer.model.collectshop;

import java.util.List;

public class ShopRecommendTagResponse extends BaseShopGroup {
    String spoor;
    List<String> collectNameList;

    public List<String> getCollectNameList() {
        return collectNameList;
    }

    public void setCollectNameList(List<String> collectNameList) {
        this.collectNameList = collectNameList;
    }

    public String getSpoor() {
        return spoor;
    }

    public void setSpoor(String spoor) {
        this.spoor = spoor;
    }
}
