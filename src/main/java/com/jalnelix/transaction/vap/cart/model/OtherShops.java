package com.jalnelix.transaction.vap.cart.model;

import java.io.Serializable;
import java.util.List;

/**
 * Cart rows of other apps' shops, listed apart.
 */
public class OtherShops implements Serializable {
    public List<ShopItemModel2> shops;
    public int totalNum;
}
