package com.jalnelix.android.wdb.follow.model;

public class RecFeedsByItemResponse implements java.io.Serializable {
}
