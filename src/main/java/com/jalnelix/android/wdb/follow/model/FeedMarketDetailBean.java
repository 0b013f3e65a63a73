package com.jalnelix.android.wdb.follow.model;

public class FeedMarketDetailBean implements java.io.Serializable {
}
