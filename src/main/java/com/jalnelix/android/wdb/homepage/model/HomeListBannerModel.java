package com.jalnelix.android.wdb.homepage.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class HomeListBannerModel extends HomeBaseFeedBean implements Serializable {
    public List<BannerListItem> feed;

    public static class BannerListItem implements Serializable {
        public String forwardUrl;
        public String adsk;
        public String spoor;
        public String backgroudUrl;
        public boolean isExposed;
        public String targetUrl;
        public String imgUrl;
    }
}
