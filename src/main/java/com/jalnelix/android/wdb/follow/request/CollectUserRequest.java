package com.jalnelix.android.wdb.follow.request;

import com.jalnelix.android.wdb.homepage.request.*;

import java.io.Serializable;

/**
 * Follow a user, or stop following: the user followed.
 */
public class CollectUserRequest implements Serializable {
    public String followedUser;

    public void setFollowedUser(String followedUser) {
        this.followedUser = followedUser;
    }
}
