package com.jalnelix.android.wdb.follow.model;

public class WaterMarkShopBean implements java.io.Serializable {
}
