/*
 * Banner feed for a secondary hidden list page; its nested content holds title, subtitle, tag,
 * text, link, item pictures and spoor.
 */
package com.fenvolin.qualator.buyer.model.feed;

import java.util.List;

/**
 * 二级隐藏页banner
 */

public class HiddenListBannerFeedBean extends BaseBannerFeed {
    public HiddenList feed;

    public class HiddenList {
        public String title;
        public String subTitle;
        public String tag;
        public String content;
        public String linkUrl;
        public List<String> itemPics;
        public String spoor;
    }
}
