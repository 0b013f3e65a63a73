package com.fenvolin.qualator.buyer.home.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class BannerResult implements Serializable {
    public List<BaseBannerFeed> feedData;
    public List<Object> banners;

    public void setFeedData(List<BaseBannerFeed> feedData) {
        this.feedData = feedData;
    }

    public List<Object> getBanners() {
        return banners;
    }

    public static class BaseBannerFeed implements Serializable {
    }
}
