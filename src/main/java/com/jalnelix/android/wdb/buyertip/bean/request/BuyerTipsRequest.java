package com.jalnelix.android.wdb.buyertip.bean.request;

import java.io.Serializable;

/**
 * Read one buyer tip.
 */
public class BuyerTipsRequest implements Serializable {
    public long id;
    public String adsk;
}
