package com.jalnelix.android.wdb.order.model.request;

import java.io.Serializable;

/**
 * One page of shops similar to a given shop.
 */
public class GetSimilarShopListRequest implements Serializable {
    public String shopId;
    public int page;
    public int limit;
}
