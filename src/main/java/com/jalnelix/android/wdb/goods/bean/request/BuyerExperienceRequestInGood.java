package com.jalnelix.android.wdb.goods.bean.request;

import java.io.Serializable;

/**
 * Parameters of buyerExperience.listByItem: the item, the page and its size.
 */
public class BuyerExperienceRequestInGood implements Serializable {
    public String itemId;
    public int page;
    public int pageSize;
}
