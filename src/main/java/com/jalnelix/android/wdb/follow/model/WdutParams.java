package com.jalnelix.android.wdb.follow.model;

import com.fenvolin.qualator.buyer.model.feed.*;

/**
 * wdut params
 */
public class WdutParams {
    /**
     * All strings stay null and pageIndex stays 0 until assigned.
     */
    public String sourceType;
    public String spoor;
    public String adsk;
    public String actionId;
    public int pageIndex;
}
