package com.jalnelix.android.wdb.my.thor.request;

import java.io.Serializable;

/** One page of the circles the user joined; page counts from 1. */
public class MineCircleReq implements Serializable {
    public int page;
    public int limit;
}
