package com.jalnelix.android.wdb.follow.model;

public class BaseFansTopBean implements java.io.Serializable {
}
