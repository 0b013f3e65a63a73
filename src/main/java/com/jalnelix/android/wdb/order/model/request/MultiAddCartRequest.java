package com.jalnelix.android.wdb.order.model.request;

import java.io.Serializable;
import java.util.List;

/**
 * Puts several goods of an earlier order into the cart at once ("buy again").
 */
public class MultiAddCartRequest implements Serializable {
    private List<Item> itemList;

    public List<Item> getItemList() {
        return itemList;
    }

    public void setItemList(List<Item> itemList) {
        this.itemList = itemList;
    }

    public static class Item implements Serializable {
        public String itemId;
        public String skuId;
        public int count;
    }
}
