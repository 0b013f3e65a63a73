package com.jalnelix.android.wdb.homepage.model;

import java.io.Serializable;

/**
 * A feed that can be liked and whose shop can be collected: the author's shop and the current
 * user's like and collect state (1 for yes, 0 for no).
 */
public class SupportTweetFeedBeanVap extends HomeBaseFeedBean implements Serializable {
    public VapFeedShopInfoBean authorInfo;
    public CurrentUserInfoBean currentUserInfo;

    public static class CurrentUserInfoBean implements Serializable {
        public int isLike;
        public int isCollectShop;

        public int getIsCollectShop() {
            return isCollectShop;
        }
    }
}
