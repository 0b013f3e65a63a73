package com.jalnelix.android.wdb.goods.bean.request;

import java.io.Serializable;

/**
 * Parameters of order routing: the item, its master shop and, when known, the buyer's location.
 */
public class AutoRouteReq implements Serializable {
    public String itemId;
    public long masterShopId;
    public double lat;
    public double lng;
}
