package com.jalnelix.android.wdb.buyertip.bean.base;

import java.io.Serializable;

/**
 * One promotion of an item, shown as a small text tag.
 */
public class ItemPromotionBean implements Serializable {
    public String title;
}
