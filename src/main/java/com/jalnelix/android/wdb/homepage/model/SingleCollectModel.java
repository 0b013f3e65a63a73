package com.jalnelix.android.wdb.homepage.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class SingleCollectModel extends HomeBaseFeedBean implements Serializable {
    public FeedBean feed;

    public static class FeedBean implements Serializable {
        public FeedCreaterInfo creator;
        public String groupImg;
        public String groupName;
        public String recommendReason;
        public String relateShopName;
        public String targetUrl;
        public String groupId;
    }
}
