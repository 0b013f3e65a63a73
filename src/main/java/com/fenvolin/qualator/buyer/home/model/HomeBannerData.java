package com.fenvolin.qualator.buyer.home.model;

import java.io.Serializable;

/**
 * One page of the home feed together with the header banners loaded beside it.
 */
public class HomeBannerData implements Serializable {
    private BannerResult bannerResult;
    private HomeFeedBeanVap homeFeed;

    public BannerResult getBannerResult() {
        return bannerResult;
    }

    public void setBannerResult(BannerResult bannerResult) {
        this.bannerResult = bannerResult;
    }

    public HomeFeedBeanVap getFeed() {
        return homeFeed;
    }

    public void setHomeFeed(HomeFeedBeanVap homeFeed) {
        this.homeFeed = homeFeed;
    }

    /**
     * The banners, or null when none were loaded.
     */
    public BannerResult getBannerInfo() {
        return bannerResult == null || bannerResult == BannerResult.EMPTY ? null : bannerResult;
    }

    /**
     * True when neither the feed nor the banners brought anything.
     */
    public boolean isEmpty() {
        boolean noFeed = homeFeed == null;
        boolean noBanner = bannerResult == null || bannerResult.getBanners().isEmpty();
        return noFeed && noBanner;
    }
}
