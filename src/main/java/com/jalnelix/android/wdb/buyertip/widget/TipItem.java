package com.jalnelix.android.wdb.buyertip.widget;

import java.io.Serializable;

/**
 * One picture of the advertise pager: its address and its height over width.
 */
public class TipItem implements Serializable {
    public String label;
    public float ratio;
}
