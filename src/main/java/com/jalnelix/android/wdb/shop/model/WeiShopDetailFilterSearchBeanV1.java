package com.jalnelix.android.wdb.shop.model;

import java.io.Serializable;
import java.util.List;

/** One page of a shop category's goods, with the shop logo and the H5 page to share. */
public class WeiShopDetailFilterSearchBeanV1 implements Serializable {
    public String h5ShareUrl;
    public String shopLogo;
    public List<ShopCommodityBeanV1> itemList;
}
