package com.jalnelix.android.wdb.homepage.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class HomeTownCardModel extends HomeBaseFeedBean implements Serializable {
    public List<TownBannerFeedBean> feed;

    public static class TownBannerFeedBean implements Serializable {
        public String townBgImg;
        public String townName;
        public String townNum;
        public String linkUrl;
    }
}
