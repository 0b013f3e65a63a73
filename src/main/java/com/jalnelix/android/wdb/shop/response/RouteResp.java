package com.jalnelix.android.wdb.shop.response;

import java.io.Serializable;
import java.util.List;

/** Where a chain-store route points: the shop or item picked and the page to open. */
public class RouteResp implements Serializable {
    public int recommendType;
    public String recommendShopId;
    public String recommendItemId;
    public String targetUrl;

    public int getRecommendType() {
        return recommendType;
    }

    public void setRecommendType(int recommendType) {
        this.recommendType = recommendType;
    }

    public String getRecommendShopId() {
        return recommendShopId;
    }

    public void setRecommendShopId(String recommendShopId) {
        this.recommendShopId = recommendShopId;
    }

    public String getRecommendItemId() {
        return recommendItemId;
    }

    public void setRecommendItemId(String recommendItemId) {
        this.recommendItemId = recommendItemId;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

}
