package com.jalnelix.android.wdb.homepage.model;

import com.jalnelix.android.wdb.my.thor.model.collect.ShopCard;

import java.io.Serializable;

/**
 * A followed user in the follow list, and whether the viewer marks the user as a favorite.
 */
public class FollowUserModel extends BaseFollowUsers implements Serializable, ShopCard {
    public FollowUser feed;
    /** Whether the viewer follows this user (the followed list toggles it). */
    public boolean isCollect;

    @Override
    public int getCardType() {
        return TYPE_CARD_FOLLOW_USER;
    }

    public static class FollowUser implements Serializable {
        public String userId;
        public String userName;
        public String headUrl;
        public String description;
        public String targetUrl;
        public boolean favorite;
        public String shopId;
        public String shopName;
        public boolean onlyBuyer;
        public boolean specialFavorite;
        public boolean feedShield;
    }
}
