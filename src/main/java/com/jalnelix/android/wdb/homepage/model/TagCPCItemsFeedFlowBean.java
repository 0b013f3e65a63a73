package com.jalnelix.android.wdb.homepage.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class TagCPCItemsFeedFlowBean extends HomeBaseFeedBean implements Serializable {
    public FeedBean feed;

    public static class FeedBean implements Serializable {
        public String tagName;
        public ItemListBean itemList;

        public static class ItemListBean implements Serializable {
        }
    }
}
