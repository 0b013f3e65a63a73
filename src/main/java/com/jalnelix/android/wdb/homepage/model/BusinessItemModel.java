package com.jalnelix.android.wdb.homepage.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class BusinessItemModel extends HomeBaseFeedBean implements Serializable {
    public FeedBean feed;

    public static class FeedBean implements Serializable {
        public String columnTitle;
        public String targetUrl;
        public String columnIcon;
        public String columnImgA;
        public String columnImgB;
        public long columnAItemPrice;
        public String columnADesc;
        public long columnBItemPrice;
        public String columnBDesc;
        public String columnSubTitle;
    }
}
