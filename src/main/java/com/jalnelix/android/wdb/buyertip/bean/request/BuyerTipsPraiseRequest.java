package com.jalnelix.android.wdb.buyertip.bean.request;

import java.io.Serializable;

/**
 * Praise or cancel the praise of one buyer tip.
 */
public class BuyerTipsPraiseRequest implements Serializable {
    public long id;
}
