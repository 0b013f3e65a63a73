package com.jalnelix.transaction.vap.commonserver.model;

import java.io.Serializable;

/**
 * The item of a direct order: id, sku, count and price.
 */
public class ReqBuyCart implements Serializable {
    public String id;
    public String skuId;
    public int num;
    public String price;
    public void setId(String id) {
        this.id = id;
    }
    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }
    public void setNum(int num) {
        this.num = num;
    }
    public void setPrice(String price) {
        this.price = price;
    }
}
