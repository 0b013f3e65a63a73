package com.jalnelix.android.wdb.shop.request;

import java.io.Serializable;
import java.util.List;

/** Parameters of the shop video-flag query. */
public class HasVideoFlagRequest implements Serializable {
    public String shopId;
    public String source;

    public String getShopId() {
        return shopId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

}
