package com.jalnelix.android.wdb.homepage.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class GoodShopItemsFeedFlowBean extends HomeBaseFeedBean implements Serializable {
    public GoodShopItemsBean feed;
    public String dataTypeTitle;
    public CurrentUserInfoBean currentUserInfo;

    public static class CurrentUserInfoBean implements Serializable {
        public int isCollectShop;

        public int getIsCollectShop() {
            return isCollectShop;
        }
    }
}
