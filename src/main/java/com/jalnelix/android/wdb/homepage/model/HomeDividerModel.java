package com.jalnelix.android.wdb.homepage.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class HomeDividerModel extends HomeBaseFeedBean implements Serializable {
    public HomeDividerBean feed;

    public static class HomeDividerBean implements Serializable {
        public String title;
    }
}
