package com.fenvolin.qualator.buyer.fragment.search;

import com.fenvolin.qualator.buyer.model.productsearch.KeyValue;

/**
 * What a cell of the filter panel stands for: its section (the grid's select mode) and its entry.
 */
class FilterItemTag {
    private int mode;
    private KeyValue item;

    int getMode() {
        return mode;
    }

    void setMode(int mode) {
        this.mode = mode;
    }

    KeyValue getItem() {
        return item;
    }

    void setItem(KeyValue item) {
        this.item = item;
    }
}
