package com.jalnelix.android.wdb.business.common.group.collect.bean;

import java.io.Serializable;

/** Posted on "user_collect" when a user is followed or unfollowed. */
public class UserCollectEvent implements Serializable {
    public boolean collected;
    public String userId;
}
