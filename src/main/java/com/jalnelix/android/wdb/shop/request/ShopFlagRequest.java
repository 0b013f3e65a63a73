package com.jalnelix.android.wdb.shop.request;

import java.io.Serializable;
import java.util.List;

/** Parameters of shop.getFlag: the buyer's follow state for a shop. */
public class ShopFlagRequest implements Serializable {
    public String shopId;

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

}
