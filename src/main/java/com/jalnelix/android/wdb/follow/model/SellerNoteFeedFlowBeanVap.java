package com.jalnelix.android.wdb.follow.model;


import com.fenvolin.qualator.buyer.model.feed.VapSellerNoteFeedBean;
import com.fenvolin.qualator.buyer.model.feed.*;

/**
 * 商家笔记Feed流上层外框
 */
public class SellerNoteFeedFlowBeanVap extends BaseFollowCardFeedBean<VapSellerNoteFeedBean> {
    /**
     * Seller note payload; the parent class supplies current-user and author info.
     */
}
