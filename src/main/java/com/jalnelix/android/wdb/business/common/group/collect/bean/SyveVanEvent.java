package com.jalnelix.android.wdb.business.common.group.collect.bean;

import java.io.Serializable;

/** Posted on "shop_collect_from_Shop" when a shop is followed or unfollowed. */
public class SyveVanEvent implements Serializable {
    public boolean collected;
    public String shopId;
}
