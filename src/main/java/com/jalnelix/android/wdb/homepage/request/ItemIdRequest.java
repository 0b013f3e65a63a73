package com.jalnelix.android.wdb.homepage.request;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class ItemIdRequest implements Serializable {
    public String itemId;

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }
}
