package com.jalnelix.android.wdb.homepage.model;

import java.io.Serializable;

/**
 * A followed user in the follow list, and whether the viewer marks the user as a favorite.
 */
public class FollowUserModel extends BaseFollowUsers implements Serializable {
    public FollowUser feed;

    public static class FollowUser implements Serializable {
        public String userId;
        public String userName;
        public String headUrl;
        public String description;
        public String targetUrl;
        public boolean favorite;
    }
}
