package com.jalnelix.android.wdb.homepage.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class UpdateBlockModel extends HomeBaseFeedBean implements Serializable {
    public FeedBean feed;

    public static class FeedBean implements Serializable {
        public List<UpdateBlockModel.UpdateItemBean> data;
    }

    public static class UpdateItemBean implements Serializable {
        public String title;
        public String subTitle;
        public String itemPic;
        public int type;
        public String targetUrl;
    }
}
