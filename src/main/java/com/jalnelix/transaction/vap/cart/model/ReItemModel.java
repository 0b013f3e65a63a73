package com.jalnelix.transaction.vap.cart.model;

import java.io.Serializable;

/**
 * An item offered on the add-on page.
 */
public class ReItemModel implements Serializable {
    public String itemId;
    public String skuId;
    public String itemImg;
    public String itemName;
    public String price;
    public String oriPrice;
    public String sold;
    public int hasSku;
    /** Set on the device once the item was added to the cart. */
    public boolean inCart;
}
