package com.jalnelix.android.wdb.buyertip.bean.request;

import java.io.Serializable;

/**
 * Page of feed cards around one tip or item; cardType picks the kind of list.
 */
public class BuyerTipsFeedCardRequest implements Serializable {
    public String id;
    public String itemId;
    public int type;
    public int cardType;
    public int page;
    public int pageSize;
    public String adsk;
    public boolean cpcNeedCharge;
}
