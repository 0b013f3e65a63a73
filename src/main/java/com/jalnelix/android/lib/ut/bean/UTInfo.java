package com.jalnelix.android.lib.ut.bean;

/**
 * A snapshot of what the tracking library reports about the app and its user.
 */
public class UTInfo {
    public String appKey;
    public String channel;
    public String latitude;
    public String longitude;
    public String patchVersion;
    public String userId;
    public String formatUserId;
    public String phoneNumber;
}
