package com.jalnelix.transaction.vap.cart.model;

import java.io.Serializable;

/**
 * A cart row that has a promotion: the row's id and its item and SKU, as the cart's promotion
 * tip steps through them.
 */
public class ItemPromotionModel implements Serializable {
    public String id;
    public String itemId;
    public String skuId;
}
