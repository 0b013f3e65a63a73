package com.jalnelix.android.wdb.homepage.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class DoubleElevenModel extends HomeBaseFeedBean implements Serializable {
    public FeedBean feed;

    public static class FeedBean implements Serializable {
        public List<DoubleElevenModel.HomeVenueItem> data;
        public String targetUrl;
        public Map<Integer, Integer> lineWeight;
        public Map<Integer, Integer> lineCommon;
        public List<Integer> lineNum;
    }

    public static class HomeVenueItem implements Serializable {
        public String forwardUrl;
        public String imgUrl;
        public String name;
        public int line;
        public int weight;
    }
}
