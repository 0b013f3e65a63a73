package com.fenvolin.qualator.buyer.request;

import java.io.Serializable;

/**
 * Puts a count of one goods (and its SKU, "" without one) into the buyer's cart.
 */
public class AddShoppingCartRequest implements Serializable {
    public String itemId;
    public String skuId;
    public String count;

    public void setId(String id) {
        this.itemId = id;
    }

    public void setSkuId(String skuId) {
        this.skuId = skuId;
    }

    public void setNum(String num) {
        this.count = num;
    }
}
