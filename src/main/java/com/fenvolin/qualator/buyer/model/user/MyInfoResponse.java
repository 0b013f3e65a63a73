/*
 * Holds one user's profile data: member level and score, counts of points, coupons, footprints,
 * collections, familiar shops and orders, plus nested Serializable classes for member, collection
 * and order details.
 */
package com.fenvolin.qualator.buyer.model.user;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * des:个人中心数据 bean
 */

public class MyInfoResponse {

    //memberInfo:用户等级
    //userID:用户ID
    public String userID;
    /**
     * memberInfo starts as an empty object, so its fields read 0 or null instead of the reference
     * being null; collectItemInfo and collectShopInfo have no such default and stay null until
     * set.
     */
    public MemberInfo memberInfo = new MemberInfo();

    public static final class MemberInfo implements Serializable{
        public int level;
        public float score;
        public String memberInfoH5Url;
    }
    //经验值数
    public int experienceNum;
     //积分
     public int weiPoint;

    //优惠券
    public int couponNum = 0;

    //足迹数
    public int footprintCount;
    //待评论
    public int footItemCount;
    //最近的待评论图片
    public String footItemImage;

    //收藏：商品、团购、优惠（促销）
    public CollectInfo collectItemInfo;
    public static class CollectInfo implements Serializable{
        public String collectItemImage;
        public int collectItemCount;
        public int collectPriceCount;
    }

    //收藏：店铺
    public int collectShopNum;
    public CollectShopInfo collectShopInfo;
    public static class CollectShopInfo implements Serializable{
        public String collectShopImage;
        public int collectShopCount;
    }

    //订单 （多订单类型：待支付 待分享 待发货 待收货 退货/售后 待评价）
    public ArrayList<order> orderNum = new ArrayList<MyInfoResponse.order>();
    /**
     * One count per order type string; orderNum starts as an empty list. For num 3 and type x,
     * toString gives order{num=3, type='x'}.
     */
    public static class order implements Serializable{
        public int num;
        public String type;

        public order() {

        }

        @Override
        public String toString() {
            return "order{" +
                    "num=" + num +
                    ", type='" + type + '\'' +
                    '}';
        }
    }

    //足迹店铺数
    public int familiarShopCount;
    //未说的熟识
    public int unsaidFamiliarShopCount;
    public int familiarSayingNum;
    //未签到老带新
    public int oldBeltNewTotal;
    //已签到老带新
    public int oldBeltNewAddCount;

    //微店说入口数量 说说数量
    public int shuoshuoNum;

    //卡包
    public int cardBagCount;

    //是否签到
    public boolean signToday = false;

    //是否是新人 默认老人
    public boolean isNewUser = false;

    public String footerUrl;

    //会员
    public int vpointDiscount;

    //分组数
    public int collectGroupNum;
}
