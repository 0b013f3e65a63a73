/*
 * Serializable wrapper around SearchShopDetail items, held in public shops and also exposed by
 * getter and setter.
 */
package com.fenvolin.qualator.buyer.model.search;

import java.io.Serializable;
import java.util.List;

public class ShopSearchResult implements Serializable {
    public List<SearchShopDetail> shops;

    public List<SearchShopDetail> getShops() {
        return shops;
    }

    public void setShops(List<SearchShopDetail> shops) {
        this.shops = shops;
    }
}
