/*
 * Feed bean that carries one Banner of three strings. Banner is an inner, non-static class, so
 * creating one needs a ZhuNongFeedBean instance.
 */
package com.fenvolin.qualator.buyer.model.feed;

public class ZhuNongFeedBean extends BaseBannerFeed{
    public Banner feed;

    public class Banner {
        public String name;
        public String backgroudUrl;
        public String forwardUrl;
    }
}
