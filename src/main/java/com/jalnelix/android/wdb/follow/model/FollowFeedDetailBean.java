package com.jalnelix.android.wdb.follow.model;

public class FollowFeedDetailBean implements java.io.Serializable {
}
