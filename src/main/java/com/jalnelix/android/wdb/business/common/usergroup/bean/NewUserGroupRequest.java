package com.jalnelix.android.wdb.business.common.usergroup.bean;

import java.io.Serializable;

/** Request of the user group config: the app market the app came from and its referrer, when known. */
public class NewUserGroupRequest implements Serializable {
    public String marketName;
    public String referrer;
}
