package com.jalnelix.android.wdb.footprint.bean;

import java.io.Serializable;
import java.util.List;

/** One page of viewed content feeds. */
public class RecFeedsResponse implements Serializable {
    public List<Content> result;
}
