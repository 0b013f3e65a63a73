package com.jalnelix.transaction.vap.cart.model;

import java.io.Serializable;

/**
 * How many of an item one sku stands for.
 */
public class ItemQuantifySkuInfo implements Serializable {
    public int quantity;
    public String unit;
}
