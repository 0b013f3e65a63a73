/*
 * Wraps the list of SearchItemDO entries returned by an in-shop search, exposed through a plain
 * getter and setter.
 */
package com.fenvolin.qualator.buyer.model.search;

import com.fenvolin.qualator.buyer.model.productsearch.SearchItemDO;

import java.util.ArrayList;

/**
 * 店内搜索结果
 */
public class ItemInShopResult {

    /**
     * Stays null until setItems is called.
     */
    ArrayList<SearchItemDO> items;

    public ArrayList<SearchItemDO> getItems() {
        return items;
    }

    public void setItems(ArrayList<SearchItemDO> items) {
        this.items = items;
    }

}
