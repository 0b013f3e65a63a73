package com.jalnelix.android.wdb.homepage.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class HomeRedCountDownModel extends HomeBaseFeedBean implements Serializable {
    public HomeRedCountDownModel.FeedBean feed;

    public static class FeedBean implements Serializable {
    }
}
