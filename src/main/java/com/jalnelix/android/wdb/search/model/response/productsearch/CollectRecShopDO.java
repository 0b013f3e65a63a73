package com.jalnelix.android.wdb.search.model.response.productsearch;

import java.io.Serializable;
import java.util.List;

/**
 * A shop recommended from the buyer's collected shops.
 */
public class CollectRecShopDO implements Serializable {
    public String shopId;
    public String shopName;
    public String imageUrl;
    public String jumpUrl;
    public Extend extend;
}
