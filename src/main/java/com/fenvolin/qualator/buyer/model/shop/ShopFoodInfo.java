/*
 * Serializable so that it can travel inside WeiShopDetailInfoBean, which holds it as a field.
 */
package com.fenvolin.qualator.buyer.model.shop;

import java.io.Serializable;

/**
 * 店铺食品资质信息
 */
public class ShopFoodInfo implements Serializable {
    public int isFarm;
    public int isPackage;
}
