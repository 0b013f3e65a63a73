package com.fenvolin.qualator.buyer.home.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class HomeBannerData implements Serializable {
    public BannerResult bannerResult;
    public String feed;
    public HomeFeedBeanVap homeFeed;
    public boolean empty;
    public BannerInfoBean bannerInfo;

    public BannerResult getBannerResult() {
        return bannerResult;
    }

    public String getFeed() {
        return feed;
    }

    public void setHomeFeed(HomeFeedBeanVap homeFeed) {
        this.homeFeed = homeFeed;
    }

    public void setBannerResult(BannerResult bannerResult) {
        this.bannerResult = bannerResult;
    }

    public boolean isEmpty() {
        return empty;
    }

    public BannerInfoBean getBannerInfo() {
        return bannerInfo;
    }

    public static class BannerInfoBean implements Serializable {
    }
}
