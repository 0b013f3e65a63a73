package com.jalnelix.android.wdb.goods.bean.request;

import java.io.Serializable;

/**
 * Parameters of getPrimeItems and getSellOutSimItems: the item, its shop, the page and page size, and the source that asks.
 */
public class PrimeItemsReq implements Serializable {
    public String itemId;
    public String shopId;
    public int page;
    public int limit;
    public String source;
}
