package com.jalnelix.transaction.vap.buy.model;

import java.io.Serializable;

/**
 * An item of an order with its sku and count.
 */
public class ItemInfo implements Serializable {
    public String itemId;
    public String itemSkuId;
    public long quantity;
    public String getItemId() {
        return itemId;
    }
    public String getItemSkuId() {
        return itemSkuId;
    }
    public long getQuantity() {
        return quantity;
    }
}
