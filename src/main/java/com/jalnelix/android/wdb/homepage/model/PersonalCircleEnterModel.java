package com.jalnelix.android.wdb.homepage.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class PersonalCircleEnterModel extends HomeBaseFeedBean implements Serializable {
    public FeedBean feed;

    public static class BannerListBean implements Serializable {
        public String imgUrl;
        public String title;
        public String description;
        public String targetUrl;
        public int bannerType;
    }

    public static class FeedBean implements Serializable {
        public List<BannerListBean> bannerList;
    }
}
