package com.jalnelix.android.wdb.goods.bean.request;

import java.io.Serializable;

/**
 * Parameters of getItemBarrages: the item.
 */
public class ItemBarragesRequest implements Serializable {
    public String itemId;
}
