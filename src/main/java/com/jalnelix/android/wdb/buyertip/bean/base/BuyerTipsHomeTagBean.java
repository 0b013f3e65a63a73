package com.jalnelix.android.wdb.buyertip.bean.base;

import java.io.Serializable;

/**
 * One content tag of the buyer tips home; each tag becomes a tab with its own list.
 */
public class BuyerTipsHomeTagBean implements Serializable {
    public int id;
    public String name;
}
