package com.jalnelix.android.wdb.buyertip.bean.request;

import java.io.Serializable;

/**
 * Page of the buyer tips home list for one tag.
 */
public class BuyerTipsHomeListRequest implements Serializable {
    public int page;
    public int pageSize;
    public int tagId;
    public long lastLoginTime;
    public String topicIds;
}
