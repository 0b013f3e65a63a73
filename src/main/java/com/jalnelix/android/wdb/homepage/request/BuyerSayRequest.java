package com.jalnelix.android.wdb.homepage.request;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class BuyerSayRequest implements Serializable {
    public int limit;
    public int page;
    public String shopId;

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setShopId(String shopId) {
        this.shopId = shopId;
    }
}
