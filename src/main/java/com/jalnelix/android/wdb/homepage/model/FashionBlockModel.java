package com.jalnelix.android.wdb.homepage.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class FashionBlockModel extends HomeBaseFeedBean implements Serializable {
    public FeedBean feed;
    public int dataType;

    public static class FeedBean implements Serializable {
        public List<FashionBlockModel.TopItemInfo> data;
    }

    public static class TopItemInfo implements Serializable {
        public String itemId;
        public String shopId;
        public String imgUrl;
        public String targetUrl;
    }
}
