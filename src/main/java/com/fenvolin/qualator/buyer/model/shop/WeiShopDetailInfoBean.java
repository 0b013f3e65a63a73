/*
 * Holds the shop part of a shop detail: identity, images, badges and authentication flags,
 * delivery and postage settings, return and payment guarantees, promotions, update count, coupons,
 * activity tags and share link. coupons starts as an empty list, while the other lists stay null
 * until they are filled. Because the class is Serializable, default Java serialization also needs
 * the type of every non-null field to be serializable; ShopFoodInfo and ItemPreferenceBean
 * implement it.
 */
package com.fenvolin.qualator.buyer.model.shop;

import com.fenvolin.qualator.buyer.model.CouponInfo;
import com.fenvolin.qualator.buyer.model.feed.HomeOfflienBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 微店详情-店铺信息
 */
public class WeiShopDetailInfoBean implements Serializable {
    //店铺id
    public String shopId;
    //店铺名称
    public String shopName;
    //店铺logo
    public String shopLogo;
    //店铺背景
    public String shopBgImgUrl;
    //店铺类型(平台标签)
    public int officiaIcon;
    public int licensingIcon;
    //店铺类型(平台标签)
    public int authRealshop;//0普通，1实名
    public int authEnterprise;//0普通，1企业

    public int authRealname;//0普通，1实名
    //店铺主打
    public String description;
    public String sellerId;

    //成人等级
    public int goldenFlag;

    // 延迟发货天数
    public String deliverDesc;

    //所在地
    public String placeName;

    public String shopGrade;
    public int isFreePostage;//0：设置包邮(默认)，1：免邮
    public String freePostagePrice;
    public ShopFoodInfo shopFoodAptitude;
    // 拿货补差价活动
    public int remoteFreePostage;
    public String remoteField;
    public String wechatId;
    /** 是否已收藏店铺 */
    public boolean hasFavorite;

    // 是否为三包交易信息
    public boolean danbaojiaoyi;
    public boolean qitiantuihuo;
    public boolean huodaofukuan;// 货到付款

    // 店铺第一位优惠信息
    public List<ItemPreferenceBean> promotionTypes;

    // 店铺上新品 上新轮播
    public int updateCount;
    public String lastActiveTitle;

    //店铺可用的优惠券
    public List<CouponInfo> coupons = new ArrayList<CouponInfo>();

    // 店铺标签
    public List<HomeOfflienBean> activities;
    
    public String sortType;
    // 1为橱窗同盟，0为非橱窗同盟
    public boolean leagueShop;
    
    public String shopShareUrl;

    public boolean bonusStatus;

    // 是否保证金有效期内的卖家
    public boolean bondSeller;
}
