package com.fenvolin.qualator.buyer.model.conveniencestore;

import com.fenvolin.qualator.buyer.model.BaseServiceShop;

import java.io.Serializable;

/**
 * A service shop entry (a BaseServiceShop, with its name and address): the shop and category it
 * opens, the page it links to, and whether it is shown and can be used.
 */
public class ServiceShopInfo extends BaseServiceShop implements Serializable {
    public String shopId;
    public String categoryId;
    public String url;
    public boolean visible;
    public boolean enabled;
}
