package com.jalnelix.android.wdb.follow.model;

public class BatchVideoResult implements java.io.Serializable {
}
