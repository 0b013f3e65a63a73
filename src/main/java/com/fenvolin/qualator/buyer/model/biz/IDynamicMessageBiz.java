package com.fenvolin.qualator.buyer.model.biz;

import com.fenvolin.qualator.buyer.model.feed.BaseFeedBean;

import java.util.List;
import java.util.Map;

/**
 * 类描述 : 动态信息接口类
 */
public interface IDynamicMessageBiz {

    /**
     * 根据动况id找到相应的动况信息
     */
    List<BaseFeedBean> findDynamicMessageByFeedId(String feedId, Map<String, List<BaseFeedBean>> mapUpdateItems);

    /**
     * 根据店铺id找到相应的动态信息
     */
    List<BaseFeedBean> findDynamicMessageByShopId(String shopId, Map<String, List<BaseFeedBean>> mapUpdateItems);
}
