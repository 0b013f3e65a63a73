package com.jalnelix.android.wdb.follow.model;

import com.fenvolin.qualator.buyer.model.feed.*;

import com.fenvolin.qualator.buyer.model.shop.WeiShopDetailInfoBean;

import java.util.List;

public class FeedRecShopsBean {
    public List<FeedRecShopsItem> shopList;

    /**
     * Shop detail fields plus the owner's userId.
     */
    public static class FeedRecShopsItem extends WeiShopDetailInfoBean{
        public String userId;
    }
}
