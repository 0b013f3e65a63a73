package com.jalnelix.android.wdb.goods.bean.request;

import java.io.Serializable;

/**
 * Parameters of a call about one item: its id.
 */
public class DetailShadowRequest implements Serializable {
    private String itemId;

    public String getItemId() { return itemId; }
    public void setItemId(String itemId) { this.itemId = itemId; }
}
