package com.jalnelix.android.wdb.follow.model;


import com.fenvolin.qualator.buyer.model.feed.VapFlowFeedBean;
import com.fenvolin.qualator.buyer.model.feed.*;

/**
 * 商家参考Feed流上层外框
 */
public class ReferenceFeedFlowBeanVap extends BaseFollowCardFeedBean<VapFlowFeedBean> {
    /**
     * The feed payload; user and author info come from the parent class.
     */
    /**
     * 商家参考feed流是否收起
     */
    public boolean isCollsped = true;
}
