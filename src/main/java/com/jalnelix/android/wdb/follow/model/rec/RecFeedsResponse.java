package com.jalnelix.android.wdb.follow.model.rec;

public class RecFeedsResponse implements java.io.Serializable {
}
