/*
 * Banner feed for one town: background image, name, id, count of new feeds, order value and
 * several H5 and Weex links.
 */
package com.fenvolin.qualator.buyer.model.feed;

public class TownBannerFeedBean extends BaseBannerFeed {

    public Town feed;

    public class Town {
        public String townBgImg;
        public String townName;
        public String townId;
        public long newFeedCount;
        public String forwardH5Url;
        public String forwardWeexUrl;
        public int order;
        public String weexUrl;
    }
}
