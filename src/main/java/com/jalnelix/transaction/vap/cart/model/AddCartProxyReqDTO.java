package com.jalnelix.transaction.vap.cart.model;

import java.io.Serializable;
import java.util.Map;

/**
 * Request to add an item to the cart.
 */
public class AddCartProxyReqDTO implements Serializable {
    public String itemId;
    public String skuId;
    public String count;
    public String payType;
    public String cartBizSource;
    public Map<String, String> ext;
    public void setItemId(String itemId) {
        this.itemId = itemId;
    }
    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }
    public void setCount(String count) {
        this.count = count;
    }
}
