/*
 * Request model for one item's detail, carrying item and shop IDs, an official-recommendation flag
 * held as a string, ad fields, a user ID, cpcSpoor, sk and actionId. Every field is a public
 * string that defaults to null. Every field has a setter, but only cpcSpoor, sk and actionId have
 * getters.
 */
package com.fenvolin.qualator.buyer.request;

public class CommodityDetailRequest extends BaseVapRequest {

    public String itemId;//商品id
    public String isOfficialRec;//是否是官方推荐
    public String shopId;//店铺id
    public String adData;
    public String adsk;
    public String userId;
    public String cpcSpoor;//cpc的一个字段
    public String sk;
    public String actionId;

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setIsOfficialRec(String isOfficialRec) {
        this.isOfficialRec = isOfficialRec;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public void setAdsk(String adsk) {
        this.adsk = adsk;
    }

    public void setAdData(String adData) {
        this.adData = adData;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getCpcSpoor() {
        return cpcSpoor;
    }

    public void setCpcSpoor(String cpcSpoor) {
        this.cpcSpoor = cpcSpoor;
    }

    public String getSk() {
        return sk;
    }

    public void setSk(String sk) {
        this.sk = sk;
    }

    public String getActionId() {
        return actionId;
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }
}
