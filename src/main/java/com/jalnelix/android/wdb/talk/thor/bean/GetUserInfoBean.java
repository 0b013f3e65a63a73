package com.jalnelix.android.wdb.talk.thor.bean;

import java.io.Serializable;

/**
 * A member of a group as the server shows them.
 */
public class GetUserInfoBean implements Serializable {
    public String groupId;
    public String userId;
    public String userName;
    public String userImg;
}
