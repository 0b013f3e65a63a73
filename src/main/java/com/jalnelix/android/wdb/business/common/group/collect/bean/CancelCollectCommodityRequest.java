package com.jalnelix.android.wdb.business.common.group.collect.bean;

import java.io.Serializable;
import java.util.List;

/** Request to uncollect goods: the ids of the items. */
public class CancelCollectCommodityRequest implements Serializable {
    public List<String> itemId;

    public List<String> getItemId() {
        return itemId;
    }

    public void setItemId(List<String> itemId) {
        this.itemId = itemId;
    }
}
