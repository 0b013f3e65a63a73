package com.jalnelix.android.wdb.homepage.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class GoodShopItemsFeedFlowBean extends SupportTweetFeedBeanVap implements Serializable {
    public GoodShopItemsBean feed;
    public String dataTypeTitle;
}
