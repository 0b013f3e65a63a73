package com.jalnelix.android.wdb.follow.model;

public class ListFeedItemsResult implements java.io.Serializable {
}
