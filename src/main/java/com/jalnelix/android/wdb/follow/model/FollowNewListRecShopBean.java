package com.jalnelix.android.wdb.follow.model;

import java.io.Serializable;

/**
 * A shop recommended in the new list: its name, logo and cover, how many follow it, and the
 * analytics marks it came with.
 */
public class FollowNewListRecShopBean implements Serializable {
    public String shopId;
    public String shopName;
    public String logo;
    public String frontCover;
    public int collectNum;
    public String spoor;
    public String adsk;

    public String getShopId() {
        return shopId;
    }

    public String getShopName() {
        return shopName;
    }

    public String getLogo() {
        return logo;
    }

    public String getFrontCover() {
        return frontCover;
    }

    public int getCollectNum() {
        return collectNum;
    }

    public String getSpoor() {
        return spoor;
    }

    public String getAdsk() {
        return adsk;
    }
}
