/*
 * Banner feed whose Point payload holds title texts, item pictures, point price and point string,
 * a tag and several link URLs.
 */
package com.fenvolin.qualator.buyer.model.feed;

import java.util.List;

public class PointBannerFeedBean extends BaseBannerFeed {

    public Point feed;

    public class Point {
        public String title;
        public String subTitle;
        public List<String> itemPics;
        public String pointPrice;
        public String linkUrl;
        public String tag;
        public String point;
        public String weexUrl;
        public String vpointMemberH5Url;
    }
}
