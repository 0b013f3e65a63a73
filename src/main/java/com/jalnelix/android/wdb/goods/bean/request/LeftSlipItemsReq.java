package com.jalnelix.android.wdb.goods.bean.request;

import java.io.Serializable;

/**
 * Parameters of recommend.leftSlipItems: the item, its seller and the page.
 */
public class LeftSlipItemsReq implements Serializable {
    public String itemId;
    public String sellerId;
    public int page;
}
