package com.jalnelix.android.wdb.shop.model;

import java.io.Serializable;
import java.util.List;

/** What the toast after following a shop shows: title, text and the shop. */
public class FollowFocusToastModel implements Serializable {
    public String title;
    public String desc;
    public String shopName;
    public String shopLogo;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getShopLogo() {
        return shopLogo;
    }

    public void setShopLogo(String shopLogo) {
        this.shopLogo = shopLogo;
    }

}
