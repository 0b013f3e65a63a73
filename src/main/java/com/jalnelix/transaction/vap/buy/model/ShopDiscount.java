package com.jalnelix.transaction.vap.buy.model;

import java.io.Serializable;

/**
 * A discount of one shop; hidden 1 keeps it off the page.
 */
public class ShopDiscount extends BaseDiscount implements Serializable {
    public int hidden;
}
