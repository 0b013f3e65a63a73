package com.jalnelix.android.wdb.shop.request;

import java.io.Serializable;
import java.util.List;

/** Parameters of shop.onSale.subscribe: be told when the shop opens its sale. */
public class OnSaleSubscribeReq implements Serializable {
    public String shopId;
    public String sellerId;
    public boolean joinGroupFlag;

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getSellerId() {
        return sellerId;
    }

    public void setSellerId(String sellerId) {
        this.sellerId = sellerId;
    }

    public boolean getJoinGroupFlag() {
        return joinGroupFlag;
    }

    public void setJoinGroupFlag(boolean joinGroupFlag) {
        this.joinGroupFlag = joinGroupFlag;
    }

}
