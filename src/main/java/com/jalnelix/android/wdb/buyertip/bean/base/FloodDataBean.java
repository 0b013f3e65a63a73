package com.jalnelix.android.wdb.buyertip.bean.base;

import java.io.Serializable;

/**
 * How many tip cards of an item are shown before the rest fold away; 0 means unset.
 */
public class FloodDataBean implements Serializable {
    public int displayNumber;
}
