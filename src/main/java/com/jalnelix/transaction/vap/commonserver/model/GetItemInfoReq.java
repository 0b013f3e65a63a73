package com.jalnelix.transaction.vap.commonserver.model;

import java.io.Serializable;

/**
 * Request of an item's facts for its sku dialog.
 */
public class GetItemInfoReq implements Serializable {
    public String itemId;
    public String isMutilSku;
    public void setItemId(String itemId) {
        this.itemId = itemId;
    }
    public void setIsMutilSku(String isMutilSku) {
        this.isMutilSku = isMutilSku;
    }
}
