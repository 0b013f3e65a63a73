package com.jalnelix.android.wdb.follow.model;

public class CheckPromotionFeedResult implements java.io.Serializable {
}
