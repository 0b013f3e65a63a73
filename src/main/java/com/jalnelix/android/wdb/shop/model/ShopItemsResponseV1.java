package com.jalnelix.android.wdb.shop.model;

import java.io.Serializable;
import java.util.List;

/** One page of a shop tab's goods, with the server time that dates the new-goods headers. */
public class ShopItemsResponseV1 implements Serializable {
    public List<ShopCommodityBeanV1> itemList;
    public Long systemTime;
}
