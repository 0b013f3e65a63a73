/*
 * Public-field data holder for the result returned after a forward; shop data is nested as a
 * KingMealForwardShopBean and goods come as a list of WeiShopCommodityBean.
 */
package com.fenvolin.qualator.buyer.model.operation;

import com.android.internal.util.Predicate;
import com.fenvolin.qualator.buyer.model.commodity.WeiShopCommodityBean;

import java.util.List;

/**
 * @className KingMealForwardResult
 * @description 抽奖返回的结果
 */
public class KingMealForwardResult {
     public String userId;
     public String shareUrl;	// 分享出去的地址
     public String thumbnail;	// 缩略图
     public String pic; // 分享图
     public List<WeiShopCommodityBean> items;
     public KingMealForwardShopBean shop; // 店铺数据
     /**
      * lotteryTime and isFavoriteShop are boxed, so either can be null when unset; unboxing them
      * without a null check throws NullPointerException.
      */
     public Long lotteryTime;	// 开始时间 毫秒时间戳
     public Integer isFavoriteShop; // 是否已经关注过此店铺（1代表已关注, 0表示未关注)

    static {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }
}
