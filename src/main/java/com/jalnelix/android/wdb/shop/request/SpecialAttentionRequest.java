package com.jalnelix.android.wdb.shop.request;

import java.io.Serializable;
import java.util.List;

/** Parameters of the special-follow calls for a shop. */
public class SpecialAttentionRequest implements Serializable {
    public String shopId;

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

}
