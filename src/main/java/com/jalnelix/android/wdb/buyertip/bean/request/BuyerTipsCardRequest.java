package com.jalnelix.android.wdb.buyertip.bean.request;

import java.io.Serializable;

/**
 * Detail card of one buyer tip.
 */
public class BuyerTipsCardRequest implements Serializable {
    public String id;
}
