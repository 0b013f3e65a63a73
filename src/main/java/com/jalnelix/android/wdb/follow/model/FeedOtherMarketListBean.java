package com.jalnelix.android.wdb.follow.model;

public class FeedOtherMarketListBean implements java.io.Serializable {
}
