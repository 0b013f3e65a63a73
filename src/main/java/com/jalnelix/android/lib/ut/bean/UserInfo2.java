package com.jalnelix.android.lib.ut.bean;

/**
 * The logged-in user as the tracking library keeps it.
 */
public class UserInfo2 {
    public String userId;
    public String formatUserId;
    public String shopId;
    public String phone;
}
