package com.jalnelix.android.wdb.homepage.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class CategoryBannerModel extends HomeBaseFeedBean implements Serializable {
    public FeedBean feed;

    public static class BannerItem implements Serializable {
        public String targetUrl;
        public String imgUrl;
    }

    public static class FeedBean implements Serializable {
        public CategoryBannerModel.BannerItem data;
    }
}
