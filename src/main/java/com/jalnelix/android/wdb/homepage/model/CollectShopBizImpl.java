package com.jalnelix.android.wdb.homepage.model;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * Sets the collect state of every feed kept under a shop id, so all cards of that shop show it.
 */
public class CollectShopBizImpl implements ICollectShopBiz, Serializable {

    @Override
    public boolean collectShopVap(String shopId, Map<String, List<HomeBaseFeedBean>> feedsByShop) {
        return updateCollectState(shopId, feedsByShop, 1);
    }

    @Override
    public boolean cancelCollectShopVap(String shopId, Map<String, List<HomeBaseFeedBean>> feedsByShop) {
        return updateCollectState(shopId, feedsByShop, 0);
    }

    private boolean updateCollectState(String shopId, Map<String, List<HomeBaseFeedBean>> feedsByShop, int state) {
        if (shopId == null || feedsByShop == null || feedsByShop.isEmpty()) {
            return false;
        }
        List<HomeBaseFeedBean> feeds = feedsByShop.get(shopId);
        if (feeds == null) {
            return false;
        }
        boolean updated = false;
        for (HomeBaseFeedBean bean : feeds) {
            if (!(bean instanceof SupportTweetFeedBeanVap)) {
                continue;
            }
            SupportTweetFeedBeanVap feed = (SupportTweetFeedBeanVap) bean;
            if (feed.currentUserInfo == null) {
                feed.currentUserInfo = new SupportTweetFeedBeanVap.CurrentUserInfoBean();
            }
            feed.currentUserInfo.isCollectShop = state;
            updated = true;
        }
        return updated;
    }
}
