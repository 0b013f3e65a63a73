package com.jalnelix.android.wdb.homepage.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class ShortVideoHeaderModel implements Serializable {
    public FeedBean feed;

    public static class FeedBean implements Serializable {
        public List<TabTitleModel> tabInfo;
        public String headIcon;
        public String headColor;
        public String headBackground;
    }
}
