package com.jalnelix.android.wdb.shop.request;

import java.io.Serializable;
import java.util.List;

/** Parameters of collect.collectUser: the user (shop owner) to follow. */
public class FollowUserInfoRequest implements Serializable {
    public String followedUser;
    public String shopId;
    public long lastViewActivityTime;

    public String getFollowedUser() {
        return followedUser;
    }

    public void setFollowedUser(String followedUser) {
        this.followedUser = followedUser;
    }

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public long getLastViewActivityTime() {
        return lastViewActivityTime;
    }

    public void setLastViewActivityTime(long lastViewActivityTime) {
        this.lastViewActivityTime = lastViewActivityTime;
    }

}
