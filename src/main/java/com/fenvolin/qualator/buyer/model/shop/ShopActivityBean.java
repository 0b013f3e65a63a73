/*
 * Holds a shop's name, logo, background image and link for a promotion.
 */
package com.fenvolin.qualator.buyer.model.shop;

//微店优惠活动类
public class ShopActivityBean {
    public String shopName;

    public String shopLogo;

    public String bgImgUrl;
    public String shopUrl;

}
