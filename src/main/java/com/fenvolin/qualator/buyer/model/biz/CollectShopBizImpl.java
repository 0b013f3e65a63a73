/*
 * Marks or unmarks a shop as collected by editing feed beans already held in memory under the shop
 * id. Each method walks that shop's list and sets isCollectShop (1 to collect, 0 to cancel) on the
 * first SupportTweetFeedBeanVap whose currentUserInfo is set. The boolean it returns tells the
 * caller whether any bean changed.
 */
package com.fenvolin.qualator.buyer.model.biz;

import com.fenvolin.qualator.buyer.model.feed.BaseFeedBean;
import com.fenvolin.qualator.buyer.model.feed.SupportTweetFeedBeanVap;

import java.util.List;
import java.util.Map;

/**
 * 类描述 : 收藏店铺实现类
 */
public class CollectShopBizImpl implements ICollectShopBiz {

    @Override
    public boolean collectShopVap(String shopId, Map<String, List<BaseFeedBean>> map) {
        // Stays false for a null or empty map, an unknown shop id, or a list with no usable bean.
        boolean result = false;
        if (null != map && map.size() > 0) {
            List<BaseFeedBean> beans = map.get(shopId);
            if (null != beans) {
                for (BaseFeedBean bean : beans) {
                    if (bean instanceof SupportTweetFeedBeanVap) {
                        SupportTweetFeedBeanVap beanVap = (SupportTweetFeedBeanVap) bean;
                        if (null != beanVap.currentUserInfo) {
                            beanVap.currentUserInfo.isCollectShop = 1;
                            result = true;
                            // Only the first matching bean is updated; later beans for the same
                            // shop keep their old flag.
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }

    @Override
    public boolean cancelCollectShopVap(String shopId, Map<String, List<BaseFeedBean>> map) {
        boolean result = false;
        if (null != map && map.size() > 0) {
            List<BaseFeedBean> beans = map.get(shopId);
            if (null != beans) {
                for (BaseFeedBean bean : beans) {
                    if (bean instanceof SupportTweetFeedBeanVap) {
                        SupportTweetFeedBeanVap beanVap = (SupportTweetFeedBeanVap) bean;
                        if (null != beanVap.currentUserInfo) {
                            beanVap.currentUserInfo.isCollectShop = 0;
                            result = true;
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }
}
