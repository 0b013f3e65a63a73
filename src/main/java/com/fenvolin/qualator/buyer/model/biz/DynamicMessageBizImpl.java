/*
 * Looks up the cached feed beans stored under a key and returns them in a new list, so callers can
 * add or remove entries without touching the map's own list; the beans themselves are shared.
 */
package com.fenvolin.qualator.buyer.model.biz;

import com.fenvolin.qualator.buyer.model.feed.BaseFeedBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 动态信息实现类
 */
public class DynamicMessageBizImpl implements IDynamicMessageBiz
{
    @Override
    public List<BaseFeedBean> findDynamicMessageByFeedId(String id, Map<String, List<BaseFeedBean>> mapUpdateItems) {
        // A null or empty map, or a missing key, yields an empty list, never null.
        List<BaseFeedBean> beans = new ArrayList<BaseFeedBean>();
        if (null != mapUpdateItems && mapUpdateItems.size() > 0) {
            List<BaseFeedBean> temp = mapUpdateItems.get(id);
            if (null != temp) {
                beans.addAll(temp);
            }
        }
        return beans;
    }

    @Override
    public List<BaseFeedBean> findDynamicMessageByShopId(String shopId, Map<String, List<BaseFeedBean>> mapUpdateItems) {
        List<BaseFeedBean> beans = new ArrayList<BaseFeedBean>();
        if (null != mapUpdateItems && mapUpdateItems.size() > 0) {
            List<BaseFeedBean> temp = mapUpdateItems.get(shopId);
            if (null != temp) {
                beans.addAll(temp);
            }
        }
        return beans;
    }
}
