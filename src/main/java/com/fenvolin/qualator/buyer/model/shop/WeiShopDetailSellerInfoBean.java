/*
 * Holds the seller part of a shop detail, including favorite state, IM support and ids whose
 * presence depends on login, as the field notes say.
 */
package com.fenvolin.qualator.buyer.model.shop;

/***
 * 微店详情-卖家信息模型
 */
public class WeiShopDetailSellerInfoBean {
    public String adviserName;
    public String favoriteCount;
    // 性别
    public int gender;
    public boolean sell;
    public boolean feedAvailable;

    public String shopLogo;
    public String userId;
    /**
     * 是否收藏(不是微店主订阅的微店用户)
     */
    public boolean favorite;
    /**
     * 是否微点对应id 已经登录才有
     */
    public String shopId;
    /**
     * 小微id 大号信息或者没有设置微店的小号是没有的
     */
    public String qualatorId;
    /**
     * 是否能使用im 已经登录才有
     */
    public boolean supportIM;

    public WeiShopDetailSellerInfoBean() {
    }
}
