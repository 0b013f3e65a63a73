package com.jalnelix.transaction.vap.pay.model;

import java.io.Serializable;
import java.util.List;

/**
 * Request to specially follow shops.
 */
public class SpecialAttentionRequest implements Serializable {
    public String shopId;
    public List<String> shopIds;
    public void setShopId(String shopId) {
        this.shopId = shopId;
    }
}
