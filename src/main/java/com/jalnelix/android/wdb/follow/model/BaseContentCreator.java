package com.jalnelix.android.wdb.follow.model;

import java.io.Serializable;

/**
 * The writer of a note: user id, nick name and avatar.
 */
public class BaseContentCreator implements Serializable {
    public String userId;
    public String nickName;
    public String headUrl;

    public String getUserId() {
        return userId;
    }

    public String getUserNickName() {
        return nickName;
    }
}
