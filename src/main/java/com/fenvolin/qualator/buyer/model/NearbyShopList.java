/*
 * Nearby-shop result: the shops, the category filters, the active category and sort key with its
 * options, plus a title and an address.
 */
package com.fenvolin.qualator.buyer.model;

import com.fenvolin.qualator.buyer.model.trading.ShoppingAreaShop;

import java.util.List;

public class NearbyShopList {
    public List<String> categories;
    public String sortKey;
    public List<FilterSortBean> sortOptions;
    public String category;
    public String title;
    public String address;

    public List<ShoppingAreaShop> shops;

}
