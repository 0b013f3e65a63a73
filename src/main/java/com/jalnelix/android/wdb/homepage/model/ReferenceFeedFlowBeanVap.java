package com.jalnelix.android.wdb.homepage.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

public class ReferenceFeedFlowBeanVap extends SupportTweetFeedBeanVap implements Serializable {
    public VapFlowFeedBean feed;
    public String followRecommendUt;
    public ShopInfoBean shopInfo;
    public boolean isCollsped;

    public String getFollowRecommendUt() {
        return followRecommendUt;
    }

    public static class ShopInfoBean implements Serializable {
        public int payedTotal;
        public String repurRatePercent;
    }
}
