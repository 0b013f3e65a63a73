package com.jalnelix.android.wdb.buyertip.bean.request;

import java.io.Serializable;

/**
 * Page of content cards of one tag.
 */
public class BuyerTipsTagRequest implements Serializable {
    public String id;
    public String tagName;
    public String adsk;
    public int type;
    public int cardType;
    public int page;
    public int pageSize;
}
