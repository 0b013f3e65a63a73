package com.jalnelix.android.wdb.buyertip.bean.request;

import java.io.Serializable;

/**
 * Recommended tips around the carousel item.
 */
public class BuyerTipsListRequest implements Serializable {
    public long id;
}
