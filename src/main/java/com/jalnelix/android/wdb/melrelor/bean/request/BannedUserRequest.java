/*
 * Carries the group id, user id and ban status for one request.
 */
package com.jalnelix.android.wdb.melrelor.bean.request;

import java.io.Serializable;

public class BannedUserRequest implements Serializable {
    public String groupId;
    public String userId;
    public String bannerStatus;
}
