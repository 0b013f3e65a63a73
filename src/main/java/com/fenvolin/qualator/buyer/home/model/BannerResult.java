package com.fenvolin.qualator.buyer.home.model;

import com.fenvolin.qualator.buyer.model.feed.BaseBannerFeed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Banners of the home header. EMPTY stands for a response that held no banner at all.
 */
public class BannerResult implements Serializable {
    public static final BannerResult EMPTY = new BannerResult();

    private List<BaseBannerFeed> feedData;

    public void setFeedData(List<BaseBannerFeed> feedData) {
        this.feedData = feedData;
    }

    public List<BaseBannerFeed> getBanners() {
        return feedData == null ? new ArrayList<BaseBannerFeed>() : feedData;
    }

    public List<BaseBannerFeed> getBannerList() {
        return getBanners();
    }
}
