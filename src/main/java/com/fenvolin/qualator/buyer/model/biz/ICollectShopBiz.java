package com.fenvolin.qualator.buyer.model.biz;

import com.fenvolin.qualator.buyer.model.feed.BaseFeedBean;

import java.util.List;
import java.util.Map;

/**
 * 类描述 : 收藏店铺接口类
 */
public interface ICollectShopBiz {

    /**
     * 收藏店铺
     */
    boolean collectShopVap(String shopId, Map<String, List<BaseFeedBean>> map);

    /**
     * 取消收藏店铺
     */
    boolean cancelCollectShopVap(String shopId, Map<String, List<BaseFeedBean>> map);
}
