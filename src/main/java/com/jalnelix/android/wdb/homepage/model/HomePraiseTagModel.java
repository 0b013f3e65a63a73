package com.jalnelix.android.wdb.homepage.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class HomePraiseTagModel extends HomeBaseFeedBean implements Serializable {
    public FeedBean feed;

    public static class FeedBean implements Serializable {
        public String tagName;
        public String tagBuyerNum;
        public List<String> itemPicList;
        public String tagId;
        public String targetUrl;
    }
}
