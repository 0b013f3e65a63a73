package com.jalnelix.android.wdb.search.model;

import com.jalnelix.android.wdb.search.model.response.productsearch.KeyValue;

/**
 * The tag of a choice cell of the filter panel: which group it is in (type) and its choice.
 */
public class GridViewItemObjForCategory {
    private int type;
    private KeyValue keyValue;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public KeyValue getKeyValue() {
        return keyValue;
    }

    public void setKeyValue(KeyValue keyValue) {
        this.keyValue = keyValue;
    }
}
