package com.jalnelix.android.wdb.follow.model;

import java.io.Serializable;

/**
 * A shop's id, name and logo.
 */
public class FollowBaseShopBean implements Serializable {
    public String shopId;
    public String shopName;
    public String shopLogo;
}
