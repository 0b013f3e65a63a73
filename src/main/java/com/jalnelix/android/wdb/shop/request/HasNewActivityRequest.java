package com.jalnelix.android.wdb.shop.request;

import java.io.Serializable;
import java.util.List;

/** Parameters of activity.hasNewActivity: activities newer than the last view. */
public class HasNewActivityRequest implements Serializable {
    public String shopId;
    public String followedUser;
    public long lastViewActivityTime;

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getFollowedUser() {
        return followedUser;
    }

    public void setFollowedUser(String followedUser) {
        this.followedUser = followedUser;
    }

    public long getLastViewActivityTime() {
        return lastViewActivityTime;
    }

    public void setLastViewActivityTime(long lastViewActivityTime) {
        this.lastViewActivityTime = lastViewActivityTime;
    }

}
