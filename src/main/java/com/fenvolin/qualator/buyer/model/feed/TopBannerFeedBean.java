/*
 * Banner feed whose payload holds a background image URL and a forward URL.
 */
package com.fenvolin.qualator.buyer.model.feed;

public class TopBannerFeedBean extends BaseBannerFeed {

    public Banner feed;

    public class Banner {
        public String backgroudUrl;
        public String forwardUrl;
    }
}
