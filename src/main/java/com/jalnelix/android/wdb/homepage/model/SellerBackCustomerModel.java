package com.jalnelix.android.wdb.homepage.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class SellerBackCustomerModel extends HomeBaseFeedBean implements Serializable {
    public FeedBean feed;

    public static class BackCustomerBean implements Serializable {
        public String text;
        public String id;
        public String shopId;
        public AuthorInfoBean authorInfo;

        public static class AuthorInfoBean implements Serializable {
            public String userHeadUrl;
            public String userNickName;
            public String userDesc;
        }
    }

    public static class FeedBean implements Serializable {
        public List<SellerBackCustomerModel.BackCustomerBean> sayings;
        public int shopSayCount;
    }
}
