package com.jalnelix.android.wdb.homepage.request;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class HomeFeedbackRequest implements Serializable {
    public String duration;
    public String itemId;
    public String shopId;
    public String itemType;

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }
}
