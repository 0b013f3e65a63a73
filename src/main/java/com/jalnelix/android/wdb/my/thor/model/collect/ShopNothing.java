package com.jalnelix.android.wdb.my.thor.model.collect;

import java.io.Serializable;

/**
 * The empty-state row of a shop or user list: an icon, a text and, if asked, a button to go
 * browsing.
 */
public class ShopNothing implements ShopCard, Serializable {
    public int icon;
    public String title;
    public boolean needGo;

    public ShopNothing(int icon, String title) {
        this(icon, title, false);
    }

    public ShopNothing(int icon, String title, boolean needGo) {
        this.icon = icon;
        this.title = title;
        this.needGo = needGo;
    }

    @Override
    public int getCardType() {
        return TYPE_CARD_NOTHING;
    }
}
