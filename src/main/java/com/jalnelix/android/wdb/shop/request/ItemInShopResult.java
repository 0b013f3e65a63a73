package com.jalnelix.android.wdb.shop.request;

import com.jalnelix.android.wdb.shop.model.SearchItemDO;

import java.io.Serializable;
import java.util.List;

/** One page of a keyword search inside a shop. */
public class ItemInShopResult implements Serializable {
    public List<SearchItemDO> itemList;

    public List<SearchItemDO> getItemList() {
        return itemList;
    }

    public void setItemList(List<SearchItemDO> itemList) {
        this.itemList = itemList;
    }
}
