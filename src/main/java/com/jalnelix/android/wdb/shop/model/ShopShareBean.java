package com.jalnelix.android.wdb.shop.model;

import java.io.Serializable;
import java.util.List;

/** Config entry share_url_config: the mini-program path used to share a shop. */
public class ShopShareBean implements Serializable {
    public String shopDetailMinipath;

    public String getShopDetailMinipath() {
        return shopDetailMinipath;
    }

    public void setShopDetailMinipath(String shopDetailMinipath) {
        this.shopDetailMinipath = shopDetailMinipath;
    }

}
