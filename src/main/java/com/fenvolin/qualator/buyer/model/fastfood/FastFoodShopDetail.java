package com.fenvolin.qualator.buyer.model.fastfood;

/**
 * A fast food shop's introduction: its pictures, notice, delivery terms (fee and minimum in yuan,
 * delivery time in minutes) and opening hours.
 */
public class FastFoodShopDetail {
    public String shopName;
    public String logo;
    public String imageUrl;
    public String address;
    public String notice;
    public double deliveryFee;
    public double minimumConsume;
    public int deliveryTime;
    public String openTime;
}
