package com.fenvolin.qualator.buyer.request;

import java.util.List;

/**
 * Removes goods from the user's collection, by item id.
 */
public class CancelCollectCommodityRequest extends BaseVapRequest {
    public List<String> itemId;

    public List<String> getItemId() {
        return itemId;
    }

    public void setItemId(List<String> itemId) {
        this.itemId = itemId;
    }
}
